package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15, an image edited by touch: long press, drag, pinch, the quick menu, its effect screens,
 * the clip and the scale window. Images come from the album, as the gallery app hands them back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditJobsTest {
	/** The two halves of every picked image (100x60), and the gamma 0.5 of each. */
	static final int LEFT = 0xFFC04020, RIGHT = 0xFF2060A0, DARK_LEFT = 0xFF911004, DARK_RIGHT = 0xFF042464;
	static final int P1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	static final int P1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	GalleryActivity a;
	private long downTime;
	private int picks;

	@Before
	public void setUp() throws Exception {
		a = startLaterRun();
	}

	/** A later run of the app (no first-run screens) that reopens project "p"; the menu opens. */
	static GalleryActivity startLaterRun() throws IOException {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("firstrun", false)
				.putBoolean("rated", true).putBoolean("notification", false).putString("version", "1.0")
				.putString("curProject", "p").commit();
		GalleryActivity a = GalleryTestSupport.start().get();
		settle(a);
		return a;
	}

	/**
	 * A second of the phone's time. Robolectric draws no frames, so a view animation never ends
	 * there, and a screen switched out (GONE) that keeps its slide would still take touches
	 * (View.canReceivePointerEvents); the slides a frame would have ended by now are ended here.
	 */
	static void settle(Activity a) {
		GalleryTestSupport.settle();
		endSlides(a.getWindow().getDecorView());
	}

	private static void endSlides(View v) {
		Animation slide = v.getAnimation();
		if (slide != null && slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation()) && slide.hasEnded()) {
			v.clearAnimation();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			endSlides(((ViewGroup) v).getChildAt(i));
		}
	}

	static void click(Activity a, View v) {
		v.performClick();
		settle(a);
	}

	static void key(Activity a, int code) {
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(a);
	}

	static void menuRow(Activity a, int position) {
		GenericMenuListView list = a.findViewById(R.id.menuList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle(a);
	}

	/** The top screen added over the main layout. */
	static ViewGroup overlay(Activity a) {
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
	}

	/** Opens the menu if it is closed, picks "Add from album" and hands a new PNG back. */
	RotateZoomMoveImageView addImage() throws IOException {
		File file = new File(a.getFilesDir(), "pick" + picks++ + ".png");
		Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(LEFT);
		Paint paint = new Paint();
		paint.setColor(RIGHT);
		new Canvas(b).drawRect(50, 0, 100, 60, paint);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		if (!a.findViewById(R.id.menuList).isEnabled()) {
			key(a, KeyEvent.KEYCODE_MENU);
		}
		menuRow(a, 2);
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle(a);
		List<RotateZoomMoveImageView> all = images();
		return all.get(all.size() - 1);
	}

	/** The images of the first layer, bottom first. */
	List<RotateZoomMoveImageView> images() {
		ViewGroup layer = (ViewGroup) ((ViewGroup) a.findViewById(R.id.main)).getChildAt(0);
		List<RotateZoomMoveImageView> list = new ArrayList<>();
		for (int i = 0; i < layer.getChildCount(); i++) {
			list.add((RotateZoomMoveImageView) layer.getChildAt(i));
		}
		return list;
	}

	RotateZoomMoveImageView top() {
		List<RotateZoomMoveImageView> all = images();
		return all.get(all.size() - 1);
	}

	static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	static RectF bounds(ImageView v) {
		RectF r = new RectF(0, 0, v.getDrawable().getIntrinsicWidth(), v.getDrawable().getIntrinsicHeight());
		v.getImageMatrix().mapRect(r);
		return r;
	}

	/** A touch on the window; pointer i at (xy[2i], xy[2i+1]). */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n,
				props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** Finger 0 rests on (x0, y0); finger 1 goes down on (x1, y1) and moves to (x2, y2). */
	void pinch(float x0, float y0, float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(P1_DOWN, x0, y0, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x0, y0, x2, y2);
		touch(P1_UP, x0, y0, x2, y2);
		touch(MotionEvent.ACTION_UP, x0, y0);
	}

	void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap at (x, y) in v's own coordinates. */
	void tapOn(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
		touch(MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
		idle(100);
	}

	/** Floats v with a long press (unless it floats), opens its quick menu with a tap, picks label. */
	void choose(RotateZoomMoveImageView v, int label) {
		PointF c = v.getAbsoluteCenterPoint();
		if (!v.getImageFloat()) {
			longPress(c.x, c.y);
		}
		touch(MotionEvent.ACTION_DOWN, c.x, c.y);
		touch(MotionEvent.ACTION_UP, c.x, c.y);
		idle(100);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) row.getChildAt(i);
			if (((TextView) item.getChildAt(1)).getText().toString().equals(a.getString(label))) {
				click(a, item);
				return;
			}
		}
		throw new AssertionError("no item " + a.getString(label));
	}

	@Test
	public void aFloatedImageIsMovedTurnedAndDarkenedAndKeepsItThroughRebuildAndReload() throws Exception {
		RotateZoomMoveImageView first = addImage(), second = addImage();
		longPress(160, 235);
		assertTrue(second.getImageFloat());
		drag(160, 235, 160, 100);
		assertEquals(new PointF(160, 100), second.getAbsoluteCenterPoint());
		longPress(160, 235);
		assertTrue(first.getImageFloat());
		assertFalse(second.getImageFloat());

		// the fingers end twice as far apart, turned a quarter
		pinch(130, 235, 190, 235, 130, 355);
		RectF turned = bounds(first);
		assertEquals(new RectF(100, 135, 220, 335), turned);

		choose(first, R.string.string_quick_menu_brightness);
		ViewGroup screen = overlay(a);
		View ring = screen.getChildAt(screen.getChildCount() - 1);
		assertTrue(ring instanceof BrightnessPicker);
		// the ring straight below its centre is a quarter of the way round: gamma 0.5
		tapOn(ring, 160, 280);
		Bitmap preview = bitmap(screen.findViewById(R.id.testView));
		assertEquals(LEFT, preview.getPixel(25, 30));
		assertEquals(DARK_RIGHT, preview.getPixel(75, 30));
		click(a, screen.findViewById(R.id.confirmColorFilterButton));
		assertNull(screen.getParent());
		RotateZoomMoveImageView dark = images().get(0);
		assertEquals(DARK_LEFT, bitmap(dark).getPixel(25, 30));
		assertEquals(turned, bounds(dark));

		// switching the mode stores the project, unloads it and loads it again
		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 11);
		List<RotateZoomMoveImageView> loaded = images();
		assertEquals(turned, bounds(loaded.get(0)));
		assertEquals(DARK_LEFT, bitmap(loaded.get(0)).getPixel(25, 30));
		assertEquals(new PointF(160, 100), loaded.get(1).getAbsoluteCenterPoint());
	}

	@Test
	public void duplicateCopiesTheTransformsFlipKeepsThemAndRestoreDropsThem() throws Exception {
		RotateZoomMoveImageView image = addImage();
		pinch(130, 235, 190, 235, 130, 355);
		RectF turned = bounds(image);
		choose(image, R.string.string_quick_menu_duplicate);
		RotateZoomMoveImageView copy = top();
		turned.offset(-15, -15);
		assertEquals(turned, bounds(copy));
		turned.offset(15, 15);
		choose(copy, R.string.string_quick_menu_delete);
		assertEquals(List.of(image), images());

		choose(image, R.string.string_quick_menu_flipHorizontal);
		RotateZoomMoveImageView flipped = top();
		assertEquals(turned, bounds(flipped));
		// mirrored and nothing more: the rebuild adds no smoothing or sharpening
		assertEquals(RIGHT, bitmap(flipped).getPixel(25, 30));
		assertEquals(LEFT, bitmap(flipped).getPixel(75, 30));

		choose(flipped, R.string.string_quick_menu_restore);
		assertEquals(new RectF(110, 205, 210, 265), bounds(top()));
		assertEquals(LEFT, bitmap(top()).getPixel(25, 30));
	}

	@Test
	public void eachEffectToggleRebuildsTheImageWithItsOwnEffectAndASecondTurnsItOff() throws Exception {
		addImage();
		Object[][] toggles = {
				{ R.string.string_quick_menu_invert, (Predicate<Bitmap>) b -> b.getPixel(25, 30) == 0xFF3FBFDF },
				// the halo of the drop shadow widens the image
				{ R.string.string_quick_menu_shadow, (Predicate<Bitmap>) b -> b.getWidth() > 100 && b.getHeight() > 60 },
				// a pencil sketch: plain areas white, the edge grey
				{ R.string.string_quick_menu_stretch, (Predicate<Bitmap>) b -> b.getPixel(25, 30) == Color.WHITE && grey(b.getPixel(50, 30)) },
				// four levels a channel
				{ R.string.string_quick_menu_cartoonify, (Predicate<Bitmap>) b -> b.getPixel(25, 30) == 0xFFCF4F0F && b.getPixel(75, 30) == 0xFF0F4F8F },
				// grey relief, plain areas at the offset 95
				{ R.string.string_quick_menu_engrave, (Predicate<Bitmap>) b -> b.getPixel(25, 30) == 0xFF5F5F5F },
				// plain areas kept, the edge mixed
				{ R.string.string_quick_menu_blur, (Predicate<Bitmap>) b -> b.getPixel(25, 30) == LEFT && b.getPixel(50, 30) != RIGHT && b.getPixel(49, 30) != LEFT },
				{ R.string.string_quick_menu_roundCorner, (Predicate<Bitmap>) b -> Color.alpha(b.getPixel(0, 0)) == 0 && b.getPixel(25, 30) == LEFT } };
		for (Object[] toggle : toggles) {
			choose(top(), (Integer) toggle[0]);
			assertTrue(a.getString((Integer) toggle[0]), ((Predicate<Bitmap>) toggle[1]).test(bitmap(top())));
			choose(top(), (Integer) toggle[0]);
			assertEquals(100, bitmap(top()).getWidth());
			assertEquals(LEFT, bitmap(top()).getPixel(25, 30));
		}
	}

	static boolean grey(int c) {
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && c != Color.WHITE;
	}

	@Test
	public void eachEffectScreenPreviewsOnTheRightHalfThenDiscardLeavesAndConfirmApplies() throws Exception {
		// menu item, discard, confirm, and a tap on the picker or bar (x, y in its own coordinates)
		int[][] screens = {
				{ R.string.string_quick_menu_brightness, R.id.discardColorFilterButton, R.id.confirmColorFilterButton, 160, 280 },
				{ R.string.string_quick_menu_colorFilter, R.id.discardColorFilterButton, R.id.confirmColorFilterButton, 245, 245 },
				{ R.string.string_quick_menu_colorBoost, R.id.discardColorBoostButton, R.id.confirmColorBoostButton, 278, 181 },
				{ R.string.string_quick_menu_smoothing, R.id.discardButton, R.id.confirmButton, 10, 100 },
				{ R.string.string_quick_menu_sharpen, R.id.discardButton, R.id.confirmButton, 120, 100 },
				{ R.string.string_quick_menu_tint, R.id.discardButton, R.id.confirmButton, 58, 100 } };
		for (int[] s : screens) {
			RotateZoomMoveImageView image = addImage();
			for (int button = 1; button <= 2; button++) {
				choose(image, s[0]);
				ViewGroup screen = overlay(a);
				tapOn(screen.getChildAt(screen.getChildCount() - 1), s[3], s[4]);
				Bitmap preview = bitmap(screen.findViewById(R.id.testView));
				String name = a.getString(s[0]);
				assertEquals(name, LEFT, preview.getPixel(25, 30));
				assertNotEquals(name, RIGHT, preview.getPixel(50, 30));
				click(a, screen.findViewById(s[button]));
				assertNull(name, screen.getParent());
				if (button == 1) {
					assertSame(name, image, top());
					assertEquals(name, RIGHT, bitmap(image).getPixel(50, 30));
				} else {
					assertNotSame(name, image, top());
					assertEquals(name, preview.getPixel(50, 30), bitmap(top()).getPixel(50, 30));
				}
			}
		}
		// stored with the project and loaded back (the mode switch)
		List<Integer> applied = new ArrayList<>();
		for (RotateZoomMoveImageView v : images()) {
			applied.add(bitmap(v).getPixel(50, 30));
		}
		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 11);
		for (int i = 0; i < screens.length; i++) {
			assertEquals(a.getString(screens[i][0]), applied.get(i).intValue(), bitmap(images().get(i)).getPixel(50, 30));
		}
	}

	@Test
	public void clipKeepsThePartUnderTheMovedAndZoomedFrameAndRefusesAFrameOffTheImage() throws Exception {
		RotateZoomMoveImageView image = addImage();
		choose(image, R.string.string_quick_menu_clip);
		View window = a.findViewById(R.id.clipWindowLayout);
		assertTrue(window.isShown());
		assertEquals(a.getString(R.string.string_clipImageDescription), ((TextView) a.findViewById(R.id.clipWindowDescriptionText)).getText().toString());
		// the 160x160 frame over the image: half as wide, then 40 px to the right
		pinch(100, 235, 220, 235, 160, 235);
		drag(160, 235, 200, 235);
		click(a, a.findViewById(R.id.confirmClipButton));
		assertFalse(window.isShown());
		Bitmap clipped = bitmap(top());
		assertEquals(50, clipped.getWidth());
		assertEquals(60, clipped.getHeight());
		assertEquals(RIGHT, clipped.getPixel(0, 0));

		choose(top(), R.string.string_quick_menu_clip);
		drag(160, 235, 160, -100);
		click(a, a.findViewById(R.id.confirmClipButton));
		assertEquals(a.getString(R.string.string_error_clipOutOfBoundary), ShadowToast.getTextOfLatestToast());
		assertTrue(window.isShown());
		click(a, a.findViewById(R.id.discardClipButton));
		assertFalse(window.isShown());
		assertEquals(50, bitmap(top()).getWidth());
	}

	@Test
	public void scaleWarpsTheImageAndLeavesNoTouchBehindForTheClipWindow() throws Exception {
		choose(addImage(), R.string.string_quick_menu_scale);
		assertEquals(a.getString(R.string.string_scaleImageDescription), ((TextView) a.findViewById(R.id.clipWindowDescriptionText)).getText().toString());
		// a sideways drag in the upper half pulls the top corners in
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 40, 100);
		touch(MotionEvent.ACTION_UP, 40, 100);
		click(a, a.findViewById(R.id.confirmClipButton));
		Bitmap warped = bitmap(top());
		assertEquals(0, Color.alpha(warped.getPixel(1, 1)));
		assertEquals(LEFT, warped.getPixel(1, warped.getHeight() - 2));

		choose(top(), R.string.string_quick_menu_clip);
		ImageView source = a.findViewById(R.id.imageToClipView);
		Bitmap shown = bitmap(source);
		drag(20, 20, 20, 60);
		assertSame(shown, bitmap(source));
	}
}
