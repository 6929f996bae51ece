/*
 * Runs free drawing and the photo grid end to end through GalleryActivity, using shared helpers to
 * open menus, tap, drag, answer dialogs and return picked images. Free-draw tests check that
 * confirmed strokes are written as a PNG named after the project and shown on a layer, that
 * discard and back leave the stored drawing alone, and that erase-all waits for a yes. Photo-grid
 * tests fill cells from image files, save the grid to the album with its template and cell sources
 * in shared preferences named after the file, then reopen it for editing. When a folder has been
 * passed to blocked, both saves must report the failure and keep their editor open.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (free draw) and 8 (photo grid), run through the activity as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawAndGridJobsTest {
	/**
	 * Positions in the free-draw quick menu, used as indexes into the label table of quick(View,
	 * int); position 1, the eraser, is not used here.
	 */
	private static final int PEN = 0, CONFIRM = 2, DISCARD = 3, ERASE_ALL = 4;
	private GalleryActivity a;

	/** A stroke by way of its midpoint. */
	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		// settle lets queued work finish, so the stroke has been handled before anything is
		// asserted.
		drag(v, 2, x0, y0, x1, y1);
		settle();
	}

	/** A tap, then the item of the quick menu that opens (the free-draw tap waits out a double tap). */
	private void quick(View v, float x, float y, String label) {
		tap(v, x, y);
		// Advancing the clock 10 ms past the double-tap timeout lets the single tap open the menu
		// before its item is looked up.
		idle(ViewConfiguration.getDoubleTapTimeout() + 10);
		tap(quickMenuItem(label));
		settle();
	}

	private void quick(View draw, int item) {
		// Indexed by PEN to ERASE_ALL; every menu is opened by a tap at (20, 400) on the drawing.
		int[] labels = { R.string.string_quick_menu_freeDrawPen, R.string.string_quick_menu_freeDrawEraser,
				R.string.string_quick_menu_freeDrawConfirm, R.string.string_quick_menu_freeDrawDiscard,
				R.string.string_quick_menu_freeDrawEraseAll };
		quick(draw, 20, 400, a.getString(labels[item]));
	}

	private File drawing() {
		// The confirmed drawing is expected as the project name plus "_freeDraw.png" in the
		// thumbnails folder.
		return new File(thumbnails(), projectName(a) + "_freeDraw.png");
	}

	private static int pixel(View v, int x, int y) {
		return bitmap(v).getPixel(x, y);
	}

	private ColorPicker pen(View draw) {
		quick(draw, PEN);
		// The picker is the first child of the content view of the latest dialog.
		return (ColorPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void freeDrawPenColourAndRainbowThenConfirmSavesAndShowsTheDrawingAndEraseAllAsksThenRemovesIt() throws Exception {
		a = startNewProject();
		menu(a, R.string.string_menu_freeDraw);
		View draw = a.findViewById(R.id.freeDrawView);
		assertEquals(a.getString(R.string.string_message_freeDraw), ShadowToast.getTextOfLatestToast());

		ColorPicker picker = pen(draw);
		int w = picker.getWidth();
		tap(picker, w / 2, w - w / 10); // the ring: violet
		// The reference violet is read from the picker centre after the ring tap, and only its
		// full blue channel is checked.
		int violet = draw(picker).getPixel(w / 2, w / 2);
		assertEquals(0xFF, Color.blue(violet));
		tap(picker, w / 2, w / 2); // the centre: done
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		stroke(draw, 40, 100, 160, 100);
		picker = pen(draw);
		// The second stroke is drawn with the rainbow on, so the test only needs it to be opaque
		// and to differ between two points, not to have a fixed colour.
		tap(picker, w / 2, w + w / 3 + w / 12); // the rainbow row
		tap(picker, w / 2, w / 2);
		stroke(draw, 250, 100, 250, 300);
		quick(draw, CONFIRM);

		assertNull(a.findViewById(R.id.freeDrawView));
		ImageView layer = a.findViewById(R.id.freeViewLayer);
		assertTrue(layer.isShown());
		// The first stroke passes through (100, 100), so both the layer and the saved file show
		// violet there.
		assertEquals(violet, pixel(layer, 100, 100));
		assertEquals(violet, decode(drawing()).getPixel(100, 100));
		assertEquals(0xFF, Color.alpha(pixel(layer, 250, 120)));
		assertTrue(pixel(layer, 250, 120) != pixel(layer, 250, 280));
		assertTrue(project(a).getBoolean("freeDraw_exist", false));

		// the next visit starts from the saved drawing; erasing it all asks first
		menu(a, R.string.string_menu_freeDraw);
		draw = a.findViewById(R.id.freeDrawView);
		assertEquals(violet, PickerTouch.draw(draw).getPixel(100, 100));
		quick(draw, ERASE_ALL);
		// The drawing stays until the positive answer, then that pixel is fully transparent.
		assertEquals(violet, PickerTouch.draw(draw).getPixel(100, 100));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, PickerTouch.draw(draw).getPixel(100, 100));
		// Confirming an empty drawing must delete the file and clear the layer's drawable.
		quick(draw, CONFIRM);
		assertFalse(drawing().exists());
		assertNull(layer.getDrawable());
	}

	@Test
	public void leavingWithoutConfirmKeepsTheStoredDrawingAndBackAsksWhenThereAreStrokes() throws Exception {
		a = startNewProject();
		menu(a, R.string.string_menu_freeDraw);
		stroke(a.findViewById(R.id.freeDrawView), 40, 100, 160, 100);
		quick(a.findViewById(R.id.freeDrawView), CONFIRM);
		// The stored size is compared at the end to show that neither discard nor leaving by back
		// rewrote the file.
		long saved = drawing().length();

		menu(a, R.string.string_menu_freeDraw);
		View draw = a.findViewById(R.id.freeDrawView);
		stroke(draw, 40, 300, 160, 300);
		quick(draw, DISCARD);
		assertNull(a.findViewById(R.id.freeDrawView));
		// The discarded stroke at y = 300 must not appear on the layer.
		assertEquals(0, pixel(a.findViewById(R.id.freeViewLayer), 100, 300));

		menu(a, R.string.string_menu_freeDraw);
		draw = a.findViewById(R.id.freeDrawView);
		stroke(draw, 40, 300, 160, 300);
		// Back with unsaved strokes asks first: a negative answer keeps the view and a positive
		// one leaves.
		key(a, KeyEvent.KEYCODE_BACK);
		answer(AlertDialog.BUTTON_NEGATIVE); // stay
		assertTrue(draw.isShown());
		key(a, KeyEvent.KEYCODE_BACK);
		answer(AlertDialog.BUTTON_POSITIVE); // leave
		assertNull(a.findViewById(R.id.freeDrawView));
		assertTrue(a.findViewById(R.id.freeViewLayer).isShown());
		assertEquals(saved, drawing().length());
		assertEquals(0, pixel(a.findViewById(R.id.freeViewLayer), 100, 300));
	}

	@Test
	public void aDrawingOrGridThatCannotBeWrittenIsToldAndStaysOpen() throws Exception {
		a = startNewProject();
		String notSaved = a.getString(R.string.string_error_notSaved);
		// With the thumbnails folder passed to blocked, confirm must toast the not-saved message,
		// keep the view open and leave freeDraw_exist unset.
		blocked(thumbnails());
		menu(a, R.string.string_menu_freeDraw);
		View draw = a.findViewById(R.id.freeDrawView);
		stroke(draw, 40, 100, 160, 100);
		quick(draw, CONFIRM);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notSaved));
		assertTrue(draw.isShown());
		assertFalse(project(a).getBoolean("freeDraw_exist", false));
		// Discard closes the view so that the grid part can start.
		quick(draw, DISCARD);

		blocked(GalleryTestSupport.album());
		menu(a, R.string.string_menu_addPhotoGrid);
		GridView templates = a.findViewById(R.id.photoGridSelectionGridView);
		templates.performItemClick(templates.getChildAt(0), 0, 0);
		settle();
		pickForCell(160, 100, photo(Color.RED));
		click(a, R.id.confirmEditButton);
		click(a, R.id.confirmLayoutButton);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notSaved));
		assertTrue(a.findViewById(R.id.photoGridImageView).isShown());
		// A failed grid save must add no layer.
		assertEquals(0, layers(a).getChildCount());
	}

	private static File photo(int color) throws Exception {
		// A 200x300 PNG of one colour, named by its hex value, so red and blue get different paths
		// that the grid records.
		return save(filled(200, 300, color), Bitmap.CompressFormat.PNG,
				new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Integer.toHexString(color) + ".png"));
	}

	/** A tap on a grid cell asks the gallery for an image, which comes back as the file. */
	private void pickForCell(float x, float y, File photo) {
		// The tap on a cell asks for an image, and pick returns the file's URI as an OK result.
		tap(a.findViewById(R.id.photoGridImageView), x, y);
		pick(a, Activity.RESULT_OK, Uri.fromFile(photo));
	}

	private static File[] album() {
		// Only the .png files in the album count as saved grids.
		return GalleryTestSupport.album().listFiles((dir, name) -> name.endsWith(".png"));
	}

	@Test
	public void photoGridCellsFilledFromTheGallerySaveToTheAlbumOnANewLayerAndReopenForEditing() throws Exception {
		a = startNewProject();
		menu(a, R.string.string_menu_addPhotoGrid);
		GridView templates = a.findViewById(R.id.photoGridSelectionGridView);
		assertEquals(3, templates.getAdapter().getCount());
		templates.performItemClick(templates.getChildAt(0), 0, 0); // "Two halves"
		settle();

		// Confirming an untouched grid must toast, keep the window open and write nothing.
		click(a, R.id.confirmLayoutButton);
		assertEquals("It's an empty grid!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.photoGridImageView).isShown());
		assertEquals(0, album().length);

		File red = photo(Color.RED);
		pickForCell(160, 100, red);
		View edit = a.findViewById(R.id.imageToEditView);
		assertTrue(edit.isShown());
		// A drag from x 160 to 260 at y 235 afterwards leaves red at x 250 and transparency at x
		// 100 on the grid.
		stroke((View) edit.getParent(), 160, 235, 260, 235); // the photo moves right under the cell
		click(a, R.id.confirmEditButton);
		ImageView gridView = a.findViewById(R.id.photoGridImageView);
		assertEquals(Color.RED, pixel(gridView, 250, 120));
		assertEquals(0, pixel(gridView, 100, 120));
		click(a, R.id.confirmLayoutButton);

		assertNull(a.findViewById(R.id.photoGridImageView));
		File grid = album()[0];
		Bitmap saved = decode(grid);
		assertEquals(Color.RED, saved.getPixel(250, 120));
		assertEquals(0, saved.getPixel(160, 350)); // the empty cell is left clear
		// The preferences file named after the grid holds the template index and one polygon_N
		// path for each filled cell.
		SharedPreferences data = a.getSharedPreferences(grid.getName(), 0);
		assertEquals(0, data.getInt("template_index", -1));
		assertEquals(red.getPath(), data.getString("polygon_0", null));
		assertEquals(1, layers(a).getChildCount());
		ViewGroup layer = layer(a, 0);
		assertEquals(1, layer.getChildCount());

		// float the grid image (long press), then its quick menu: edit grid; fill the other cell
		RotateZoomMoveImageView image = (RotateZoomMoveImageView) layer.getChildAt(0);
		// A 1000 ms press floats the image before its quick menu is opened.
		press(image, 160, 235, 1000);
		quick(image, 160, 235, a.getString(R.string.string_quick_menu_editPhotoGrid));
		assertEquals(Color.RED, pixel(a.findViewById(R.id.photoGridImageView), 250, 120));
		// A tap on a filled cell asks first; the negative answer opens that cell's image in the
		// editor.
		tap(a.findViewById(R.id.photoGridImageView), 160, 100); // a filled cell asks
		answer(AlertDialog.BUTTON_NEGATIVE); // edit its image
		assertEquals(Color.RED, pixel(a.findViewById(R.id.imageToEditView), 100, 150));
		click(a, R.id.discardEditButton);
		File blue = photo(Color.BLUE);
		pickForCell(160, 350, blue);
		click(a, R.id.confirmEditButton);
		click(a, R.id.confirmLayoutButton);

		// Saving again overwrites the same file, so the album count stays 1 and the single layer
		// child now shows blue.
		assertEquals(1, album().length);
		saved = decode(grid);
		assertEquals(Color.RED, saved.getPixel(250, 120));
		assertEquals(Color.BLUE, saved.getPixel(160, 350));
		assertEquals(blue.getPath(), data.getString("polygon_1", null));
		assertEquals(1, layer.getChildCount());
		assertEquals(Color.BLUE, pixel(layer.getChildAt(0), 160, 350));

		// a grid image at half the window's size: a tap still finds the cell under it
		save(Bitmap.createScaledBitmap(saved, 160, 235, false), Bitmap.CompressFormat.PNG, grid);
		image = (RotateZoomMoveImageView) layer.getChildAt(0);
		press(image, 160, 235, 1000);
		quick(image, 160, 235, a.getString(R.string.string_quick_menu_editPhotoGrid));
		tap(a.findViewById(R.id.photoGridImageView), 160, 350);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Color.BLUE, pixel(a.findViewById(R.id.imageToEditView), 100, 150));
		click(a, R.id.discardEditButton);
		click(a, R.id.closeLayoutButton);

		// one that can't be decoded opens no window
		Files.write(grid.toPath(), new byte[] { 1, 2, 3 });
		quick(image, 160, 235, a.getString(R.string.string_quick_menu_editPhotoGrid));
		assertNull(a.findViewById(R.id.photoGridImageView));
	}
}
