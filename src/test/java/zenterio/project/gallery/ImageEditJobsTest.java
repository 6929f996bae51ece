package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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

	GalleryActivity a;
	private int picks;

	@Before
	public void setUp() throws Exception {
		a = startLaterRun();
	}

	/** Opens the menu if it is closed, picks "Add from album" and hands a new PNG back. */
	RotateZoomMoveImageView addImage() throws IOException {
		Bitmap b = filled(100, 60, LEFT);
		Paint paint = new Paint();
		paint.setColor(RIGHT);
		new Canvas(b).drawRect(50, 0, 100, 60, paint);
		File file = save(b, Bitmap.CompressFormat.PNG, new File(a.getFilesDir(), "pick" + picks++ + ".png"));
		if (!menuOpen(a)) {
			key(a, KeyEvent.KEYCODE_MENU);
		}
		menuRow(a, 2);
		pick(a, Activity.RESULT_OK, Uri.fromFile(file));
		return top();
	}

	RotateZoomMoveImageView top() {
		List<RotateZoomMoveImageView> all = images(a);
		return all.get(all.size() - 1);
	}

	/** A tap at (x, y) in v's own coordinates, through the window. */
	void tapOn(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		tap(window(a), at[0] + x, at[1] + y);
	}

	/** Floats v with a long press (unless it floats), opens its quick menu with a tap, picks label. */
	void choose(RotateZoomMoveImageView v, int label) {
		PointF c = v.getAbsoluteCenterPoint();
		if (!v.getImageFloat()) {
			longPress(window(a), c.x, c.y);
		}
		tap(window(a), c.x, c.y);
		click(quickMenuItem(a.getString(label)));
	}

	@Test
	public void aFloatedImageIsMovedTurnedAndDarkenedAndKeepsItThroughRebuildAndReload() throws Exception {
		RotateZoomMoveImageView first = addImage(), second = addImage();
		longPress(window(a), 160, 235);
		assertTrue(second.getImageFloat());
		drag(window(a), 1, 160, 235, 160, 100);
		assertEquals(new PointF(160, 100), second.getAbsoluteCenterPoint());
		longPress(window(a), 160, 235);
		assertTrue(first.getImageFloat());
		assertFalse(second.getImageFloat());

		// the fingers end twice as far apart, turned a quarter
		pinch(window(a), 130, 235, 190, 235, 130, 355);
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
		click(screen.findViewById(R.id.confirmColorFilterButton));
		assertNull(screen.getParent());
		RotateZoomMoveImageView dark = images(a).get(0);
		assertEquals(DARK_LEFT, bitmap(dark).getPixel(25, 30));
		assertEquals(turned, bounds(dark));

		// switching the mode stores the project, unloads it and loads it again
		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 11);
		List<RotateZoomMoveImageView> loaded = images(a);
		assertEquals(turned, bounds(loaded.get(0)));
		assertEquals(DARK_LEFT, bitmap(loaded.get(0)).getPixel(25, 30));
		assertEquals(new PointF(160, 100), loaded.get(1).getAbsoluteCenterPoint());
	}

	@Test
	public void duplicateCopiesTheTransformsFlipKeepsThemAndRestoreDropsThem() throws Exception {
		RotateZoomMoveImageView image = addImage();
		pinch(window(a), 130, 235, 190, 235, 130, 355);
		RectF turned = bounds(image);
		choose(image, R.string.string_quick_menu_duplicate);
		RotateZoomMoveImageView copy = top();
		turned.offset(-15, -15);
		assertEquals(turned, bounds(copy));
		turned.offset(15, 15);
		choose(copy, R.string.string_quick_menu_delete);
		assertEquals(List.of(image), images(a));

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
	public void aCopyOfAnImageWhoseFileIsGoneIsNotMadeAndATurnLocksEveryOtherImage() throws Exception {
		RotateZoomMoveImageView gone = addImage();
		pinch(window(a), 130, 235, 190, 235, 130, 355); // a turn in its history, replayed on the copy
		assertTrue(new File(a.getFilesDir(), "pick0.png").delete());
		choose(gone, R.string.string_quick_menu_duplicate);
		assertEquals(List.of(gone), images(a));

		addImage();
		addImage();
		List<RotateZoomMoveImageView> all = images(a);
		longPress(window(a), 160, 235);
		RotateZoomMoveImageView turning = all.stream().filter(RotateZoomMoveImageView::getImageFloat).findFirst().get();
		touch(window(a), MotionEvent.ACTION_DOWN, 130, 235);
		touch(window(a), P1_DOWN, 130, 235, 190, 235);
		for (RotateZoomMoveImageView v : all) {
			assertEquals(v == turning, v.getOnTouchStatus());
		}
	}

	@Test
	public void colourBoostScalesTheChannelByThePickedFactor() throws Exception {
		choose(addImage(), R.string.string_quick_menu_colorBoost);
		ViewGroup screen = overlay(a);
		// 70 degrees round the ring from the picker's centre (160, 160): red at 5/6 (60 is 1)
		double at = Math.toRadians(70);
		tapOn(screen.getChildAt(screen.getChildCount() - 1), 160 + 120 * (float) Math.cos(at), 160 + 120 * (float) Math.sin(at));
		click(screen.findViewById(R.id.confirmColorBoostButton));
		assertEquals(Color.red(LEFT) * 5 / 6, Color.red(bitmap(top()).getPixel(25, 30)), 2);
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
				click(screen.findViewById(s[button]));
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
		for (RotateZoomMoveImageView v : images(a)) {
			applied.add(bitmap(v).getPixel(50, 30));
		}
		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 11);
		for (int i = 0; i < screens.length; i++) {
			assertEquals(a.getString(screens[i][0]), applied.get(i).intValue(), bitmap(images(a).get(i)).getPixel(50, 30));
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
		pinch(window(a), 100, 235, 220, 235, 160, 235);
		drag(window(a), 1, 160, 235, 200, 235);
		click(a, R.id.confirmClipButton);
		assertFalse(window.isShown());
		Bitmap clipped = bitmap(top());
		assertEquals(50, clipped.getWidth());
		assertEquals(60, clipped.getHeight());
		assertEquals(RIGHT, clipped.getPixel(0, 0));

		choose(top(), R.string.string_quick_menu_clip);
		drag(window(a), 1, 160, 235, 160, -100);
		click(a, R.id.confirmClipButton);
		assertEquals(a.getString(R.string.string_error_clipOutOfBoundary), ShadowToast.getTextOfLatestToast());
		assertTrue(window.isShown());
		click(a, R.id.discardClipButton);
		assertFalse(window.isShown());
		assertEquals(50, bitmap(top()).getWidth());
	}

	@Test
	public void scaleWarpsTheImageAndLeavesNoTouchBehindForTheClipWindow() throws Exception {
		choose(addImage(), R.string.string_quick_menu_scale);
		assertEquals(a.getString(R.string.string_scaleImageDescription), ((TextView) a.findViewById(R.id.clipWindowDescriptionText)).getText().toString());
		// a sideways drag in the upper half pulls the top corners in
		drag(window(a), 1, 100, 100, 40, 100);
		click(a, R.id.confirmClipButton);
		Bitmap warped = bitmap(top());
		assertEquals(0, Color.alpha(warped.getPixel(1, 1)));
		assertEquals(LEFT, warped.getPixel(1, warped.getHeight() - 2));

		choose(top(), R.string.string_quick_menu_clip);
		ImageView source = a.findViewById(R.id.imageToClipView);
		Bitmap shown = bitmap(source);
		drag(window(a), 1, 20, 20, 20, 60);
		assertSame(shown, bitmap(source));
	}
}
