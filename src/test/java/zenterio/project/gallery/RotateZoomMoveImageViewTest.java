/*
 * Robolectric tests of the movable image view, with native graphics so pixels can be read. Each
 * test adds full-screen views holding a 100×60 red image to one frame layout and drives them with
 * synthetic touches. The tests check the centre point, the drawn bounds, the listeners each
 * gesture reaches, the quick menu a tap opens, and how touches pass to views lower in the stack.
 * Views added later lie on top, and several tests rely on that stacking order.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateZoomMoveImageViewTest {
	private Activity activity;
	private FrameLayout root;
	private GalleryActivity.ScreenDimension screen;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new FrameLayout(activity);
		activity.setContentView(root);
		// the screen size comes from the activity, as in the app
		GalleryActivity gallery = new GalleryActivity();
		// ScreenDimension reads these limits from its enclosing activity, so a 320×470 screen is
		// set on an activity that is never started; the clamping in the drag test depends on these
		// numbers.
		gallery.MAX_WINDOW_WIDTH = 320;
		gallery.MAX_WINDOW_HEIGHT = 470;
		screen = gallery.new ScreenDimension();
	}

	/** A 100x60 red image centred on (x, y), in a full-screen view like those on a layer. */
	private RotateZoomMoveImageView image(float x, float y, boolean isText) {
		RotateZoomMoveImageView v = new RotateZoomMoveImageView(activity);
		root.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		v.setImageBitmap(GalleryTestSupport.filled(100, 60, Color.RED), new PointF(x, y), 0.0f, 1.0f, 1.0f, 255, screen, isText);
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void dragMovesTheCentreByTheDragAndKeepsItOnScreen() {
		// The image spans x 110..210 and y 170..230 around its centre (160, 200).
		RotateZoomMoveImageView v = image(160, 200, false);
		// Dragging by (+40, −30) moves the centre from (160, 200) to (200, 170), giving bounds of
		// 200 ± 50 by 170 ± 30.
		drag(v, 1, 150, 190, 190, 160);
		assertEquals(new PointF(200, 170), v.getAbsoluteCenterPoint());
		assertEquals(new RectF(150, 140, 250, 200), bounds(v));

		// This drag of (+400, −220) would put the centre at (600, −50); it is held at x 320 and y
		// 0, the edges of the 320×470 screen.
		drag(v, 1, 200, 170, 600, -50);
		assertEquals(new PointF(320, 0), v.getAbsoluteCenterPoint());
	}

	@Test
	public void aTouchOffTheTurnedImageReachesTheImageBelow() {
		// The lower image spans x 50..150 and y 70..130; the upper one is added later, so it is on
		// top.
		RotateZoomMoveImageView below = image(100, 100, false);
		RotateZoomMoveImageView above = image(150, 150, false);
		// Turned 45°, the upper image's upright box grows to about 113 px each way around (150,
		// 150). The point (110, 110) is (−40, −40) from that centre; turned back it becomes
		// (−56.6, 0) or (0, −56.6), outside the 50 by 30 half sizes either way, so the touch must
		// fall through.
		above.updateMatrix(RotateZoomMoveImageView.TYPE_ROTATE, 45, 0, 0, 0);
		// (110, 110) is inside the upper image's upright box, but off the turned image
		drag(root, 1, 110, 110, 120, 130);
		// Only the lower image moves, by the drag's (+10, +20).
		assertEquals(new PointF(110, 120), below.getAbsoluteCenterPoint());
		assertEquals(new PointF(150, 150), above.getAbsoluteCenterPoint());
	}

	@Test
	public void twoFingersZoomAndRotateReportTheirEndValuesWhichUpdateMatrixReplays() {
		RotateZoomMoveImageView v = image(160, 200, false);
		v.setOnZoomListener((view, start, w, h) -> calls.add("zoom " + start + " " + w + " " + h));
		v.setOnRotateListener((view, start, degree) -> calls.add("rotate " + start + " " + degree));

		// fingers 100 px apart along x, then 200 px apart along y: twice the size, turned 90°
		pinch(v, 140, 200, 240, 200, 140, 400);
		// Each gesture first reports its start values of 1.0 and 0.0, then the end ratio 200 / 100
		// = 2.0 and the 90° turn.
		assertEquals(List.of("zoom true 1.0 1.0", "rotate true 0.0", "zoom false 2.0 2.0", "rotate false 90.0"), calls);
		RectF r = bounds(v);
		// The 100×60 image doubled is 200×120; turned 90°, its bounds are 120 wide and 200 high.
		assertEquals(120, r.width(), 0.01f);
		assertEquals(200, r.height(), 0.01f);
		// a second pinch reports its own change only: half the size, not turned
		pinch(v, 160, 150, 160, 250, 160, 200);
		// The fingers start 100 px apart and end 50 px apart, so the ratio is 0.5; both stay on
		// one vertical line, so there is no turn.
		assertEquals(List.of("zoom true 1.0 1.0", "rotate true 0.0", "zoom false 0.5 0.5", "rotate false 0.0"), calls.subList(4, 8));

		// replayed as the activity replays a history: zoom entries, rotation entries with zero
		// scales, alpha 0
		RotateZoomMoveImageView copy = image(160, 200, false);
		copy.updateMatrix(2, 0.0f, 2.0f, 2.0f, 0);
		copy.updateMatrix(3, 90.0f, 0.0f, 0.0f, 0);
		copy.updateMatrix(2, 0.0f, 0.5f, 0.5f, 0);
		copy.updateMatrix(3, 0.0f, 0.0f, 0.0f, 0);
		// The matrices are compared with zero tolerance, so replaying the four entries in gesture
		// order must rebuild exactly the matrix the two pinches produced.
		float[] expected = new float[9], actual = new float[9];
		v.getImageMatrix().getValues(expected);
		copy.getImageMatrix().getValues(actual);
		assertArrayEquals(expected, actual, 0.0f);
		// The replayed alpha of 0 leaves the view at the 255 it was given.
		assertEquals(255, copy.mAlpha);
	}

	@Test
	public void theClipFrameZoomsEachSideOnItsOwnAndNeitherTurnsNorFloats() {
		RotateZoomMoveImageView frame = image(160, 200, false);
		// With edit options disabled, the view acts as the clip frame.
		frame.setDisableEditOption(true);
		frame.setOnZoomListener((view, start, w, h) -> calls.add("zoom " + start + " " + w + " " + h));
		frame.setOnRotateListener((view, start, degree) -> calls.add("rotate"));
		frame.setOnFloatChangedListener((view, onFloat) -> calls.add("float"));

		// The second finger moves from (240, 200) to (340, 210): the horizontal gap goes from 100
		// to 200, so the width doubles, while the height ratio stays 1.0 and the slight turn is
		// not reported.
		pinch(frame, 140, 200, 240, 200, 340, 210);
		longPress(frame, 160, 200);

		assertEquals(List.of("zoom true 1.0 1.0", "zoom false 2.0 1.0"), calls);
		// Only the width doubles: 200 wide around x 160, and still 60 high around y 200.
		assertEquals(new RectF(60, 170, 260, 230), bounds(frame));
		assertFalse(frame.getImageFloat());
	}

	@Test
	public void longPressFloatsThroughTheListenerAndFramesTheImage() {
		RotateZoomMoveImageView v = image(160, 200, false);
		// The listener turns the float on when told to; turning it off is left to the view, which
		// the second long press checks.
		v.setOnFloatChangedListener((view, onFloat) -> {
			calls.add("float " + onFloat);
			if (onFloat) {
				view.setImageFloat(true);
			}
		});
		Bitmap before = draw(v);

		longPress(v, 160, 200);
		assertEquals(List.of("float true"), calls);
		assertTrue(v.getImageFloat());
		Bitmap after = draw(v);
		// just above the image's top edge (y 170)
		assertEquals(0, before.getPixel(115, 169));
		// Only after the float does anything draw one pixel above the image, so the frame around a
		// floating image reaches past its edge.
		assertNotEquals(0, after.getPixel(115, 169));

		longPress(v, 160, 200);
		assertEquals(List.of("float true", "float false"), calls);
		assertFalse(v.getImageFloat());
	}

	/** Labels of the quick menu a tap on v opens, with their item views. */
	private List<View> openMenu(RotateZoomMoveImageView v, List<String> labels) {
		tap(v, 160, 200);
		// The quick menu row; each item is a group whose second child holds its label text.
		ViewGroup row = quickMenu();
		List<View> items = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) row.getChildAt(i);
			items.add(item);
			labels.add(((TextView) item.getChildAt(1)).getText().toString());
		}
		return items;
	}

	@Test
	public void eachQuickMenuItemReachesItsListener() {
		RotateZoomMoveImageView v = image(160, 200, true);
		// A text image that is also a grid image and is floating is offered all 22 items.
		v.setPhotoGridImage(true);
		v.setImageFloat(true);
		v.setOnDuplicateListener(view -> calls.add("duplicate"));
		v.setOnDeleteListener(view -> calls.add("delete"));
		v.setOnFlipListener((view, horizontal) -> calls.add("flip " + horizontal));
		v.setOnRestoreListener(view -> calls.add("restore"));
		v.setOnClipListener(view -> calls.add("clip"));
		v.setOnScaleListener((view, type) -> calls.add("scale"));
		v.setOnEditTextListener(view -> calls.add("editText"));
		v.setOnEditPhotoGridListener(view -> calls.add("editPhotoGrid"));
		v.setOnEffectsListener((view, mode) -> calls.add("effect " + mode));

		Object[][] table = {
				{ R.string.string_quick_menu_duplicate, "duplicate" }, { R.string.string_quick_menu_delete, "delete" },
				{ R.string.string_quick_menu_flipHorizontal, "flip true" }, { R.string.string_quick_menu_flipVertical, "flip false" },
				{ R.string.string_quick_menu_restore, "restore" }, { R.string.string_quick_menu_clip, "clip" },
				{ R.string.string_quick_menu_scale, "scale" }, { R.string.string_quick_menu_editText, "editText" },
				{ R.string.string_quick_menu_editPhotoGrid, "editPhotoGrid" },
				{ R.string.string_quick_menu_brightness, "effect 0" }, { R.string.string_quick_menu_invert, "effect 1" },
				{ R.string.string_quick_menu_shadow, "effect 2" }, { R.string.string_quick_menu_stretch, "effect 3" },
				{ R.string.string_quick_menu_cartoonify, "effect 4" }, { R.string.string_quick_menu_colorFilter, "effect 5" },
				{ R.string.string_quick_menu_colorBoost, "effect 6" }, { R.string.string_quick_menu_smoothing, "effect 7" },
				{ R.string.string_quick_menu_sharpen, "effect 8" }, { R.string.string_quick_menu_engrave, "effect 9" },
				{ R.string.string_quick_menu_tint, "effect 10" }, { R.string.string_quick_menu_blur, "effect 11" },
				{ R.string.string_quick_menu_roundCorner, "effect 100" } };
		// Each round reopens the menu, finds the item by its localised label rather than by
		// position, clicks it, and checks that its own listener ran last and the popup closed.
		for (Object[] row : table) {
			List<String> labels = new ArrayList<>();
			List<View> items = openMenu(v, labels);
			assertEquals(table.length, items.size());
			items.get(labels.indexOf(activity.getString((Integer) row[0]))).performClick();
			assertEquals(row[1], calls.get(calls.size() - 1));
			assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
		}
		// One call per click, so no item fired more than one listener.
		assertEquals(table.length, calls.size());
	}

	@Test
	public void editTextAndEditPhotoGridAreOfferedOnlyForTextAndGridImages() {
		RotateZoomMoveImageView v = image(160, 200, false);
		v.setImageFloat(true);
		List<String> labels = new ArrayList<>();
		openMenu(v, labels);
		assertFalse(labels.contains(activity.getString(R.string.string_quick_menu_editText)));
		assertFalse(labels.contains(activity.getString(R.string.string_quick_menu_editPhotoGrid)));
		// Without text or grid, the menu drops exactly those two items: 22 − 2 = 20.
		assertEquals(20, labels.size());
	}

	@Test
	public void aDisabledOrFixedViewLeavesTouchesToTheViewsBelow() {
		RotateZoomMoveImageView v = image(160, 200, false);
		v.enableOnTouch(false);
		assertFalse(v.getOnTouchStatus());
		// A false result from dispatchTouchEvent lets the event go on to the views below.
		assertFalse(v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 200)));

		// a grid cell overlay over the photo being edited: the photo takes the drag
		RotateZoomMoveImageView photo = image(160, 200, false);
		RotateZoomMoveImageView cell = image(160, 200, false);
		photo.setImageBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888), new PointF(160, 200), 0, 1, 1, 255, true, false, screen);
		// This overload takes two extra flags; the cell, set with both true, is a 320×470 bitmap
		// centred at (160, 235), covering the whole screen above the photo.
		cell.setImageBitmap(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888), new PointF(160, 235), 0, 1, 1, 255, true, true, screen);
		// Although the cell lies on top and covers the touch point, the drag moves the photo by
		// (+10, +20); the cell and the disabled first view stay where they were.
		drag(root, 1, 160, 200, 170, 220);
		assertEquals(new PointF(170, 220), photo.getAbsoluteCenterPoint());
		assertEquals(new PointF(160, 235), cell.getAbsoluteCenterPoint());
		assertEquals(new PointF(160, 200), v.getAbsoluteCenterPoint());
	}
}
