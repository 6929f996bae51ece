/*
 * Tests FreeDrawView on its own in a plain activity, recording the confirm listener's bitmap and a
 * "discard" marker in heard. Most tests draw a horizontal stroke through (100, 100), open the
 * five-item quick menu with a tap at (20, 300) and pick an item by index. They then check that
 * pixel's alpha, the listener calls, the changed flag or the pen settings. Loading a blank PNG
 * keeps later strokes working, and an empty or missing file leaves the picture as it is.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeDrawViewTest {
	/**
	 * Indexes into the quick-menu row, which choose asserts has five children.
	 */
	private static final int PEN = 0, ERASER = 1, CONFIRM = 2, DISCARD = 3, ERASE_ALL = 4;
	private Activity activity;
	private FreeDrawView view;
	private final List<Object> heard = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		view = new FreeDrawView(activity);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm listener receives a bitmap, a colour and a size; only the bitmap is kept.
		view.setOnConfirmChangeListener((bitmap, color, size) -> heard.add(bitmap));
		view.setOnDiscardChangeListener(() -> heard.add("discard"));
	}

	private void stroke() {
		// From (40, 100) to (160, 100), so the pixel at (100, 100) lies on the stroke.
		drag(view, 2, 40, 100, 160, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int alphaOnStroke() {
		return Color.alpha(draw(view).getPixel(100, 100));
	}

	/** A tap on the drawing opens the quick menu; then a tap on the item. */
	private PopupWindow choose(int item) {
		tap(view, 20, 300);
		// Waiting past the double-tap timeout lets the single tap open the menu.
		idle(ViewConfiguration.getDoubleTapTimeout() + 10);
		ViewGroup row = quickMenu();
		assertEquals(5, row.getChildCount());
		tap(row.getChildAt(item));
		// Returns the latest popup so that callers can check whether it closed.
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void penOpensThePickerWhoseColourAndSizeReachThePen() {
		choose(PEN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog && dialog.isShowing());
		ColorPicker picker = (ColorPicker) ((ViewGroup) dialog.findViewById(android.R.id.content))
				.getChildAt(0);
		int w = picker.getWidth();
		// The ring tap moves the pen colour away from black; the tap at x = 1 on the size row sets
		// size 1 and closes the dialog.
		tap(picker, w / 2, w - w / 10);
		assertNotEquals(Color.BLACK, view.getColor());
		tap(picker, 1, w + (picker.getHeight() - w) / 2); // size row, thin end
		assertEquals(1, view.getSize());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eraserClearsWhereTheNextStrokeGoes() {
		stroke();
		assertEquals(255, alphaOnStroke());
		// The eraser item closes the popup, and a stroke over the same path clears alpha to 0.
		assertFalse(choose(ERASER).isShowing());
		stroke();
		assertEquals(0, alphaOnStroke());
	}

	@Test
	public void confirmHandsTheDrawingToItsListener() {
		stroke();
		choose(CONFIRM);
		assertEquals(1, heard.size());
		assertEquals(Color.BLACK, ((Bitmap) heard.get(0)).getPixel(100, 100));
		// Both confirm and discard reset the changed flag.
		assertFalse(view.getChangedFlag());
	}

	@Test
	public void discardGoesToItsListener() {
		stroke();
		choose(DISCARD);
		assertEquals(List.of("discard"), heard);
		assertFalse(view.getChangedFlag());
	}

	@Test
	public void eraseAllAsksFirstThenClears() {
		stroke();
		choose(ERASE_ALL);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The stroke is still there while the question is open.
		assertEquals(255, alphaOnStroke());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, alphaOnStroke());
		assertTrue(view.isEmpty());
	}

	@Test
	public void loadedDrawingTakesNewStrokesAndABadFileChangesNothing() throws Exception {
		// A transparent PNG of the view's size; a stroke drawn after loading it must still be
		// opaque.
		File png = File.createTempFile("draw", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		view.loadFromFile(png.getPath());
		stroke();
		assertEquals(255, alphaOnStroke());
		// createTempFile yields an empty file; loading it or a missing path must leave the stroke
		// in place.
		File bad = File.createTempFile("draw", ".png");
		view.loadFromFile(bad.getPath());
		view.loadFromFile(bad.getPath() + "-missing");
		assertEquals(255, alphaOnStroke());
	}
}
