/*
 * Robolectric tests that add pictures to a new project through the gallery menu (from the album
 * picker, the camera and the bundled library) and add text, then check the placed image views and
 * the values written to the project preferences. Each test starts a fresh project into the
 * activity field, opens menu rows with tapMenu, answers the activity's own requests with pick or
 * receiveResult, and only then inspects. Native graphics mode is what lets the tests read real
 * pixels back and measure text widths. MediaStoreStandIn is the one piece of static state, and a
 * test sets its path before using it.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-6: add from album, camera, library, and add text, driven from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddImageJobsTest {
	/**
	 * Set at the top of every test by startNewProject; the private helpers below read it instead
	 * of taking it as a parameter.
	 */
	private GalleryActivity activity;

	/** A row of the open menu. */
	static void tapMenu(GalleryActivity a, int label) {
		// A successful add closes the menu, as the tests assert. A test that adds twice must
		// therefore press the menu key before calling this again, or this assertion fails.
		assertTrue("menu open", menuOpen(a));
		menu(a, label);
	}

	/**
	 * Integer halves of the main view, so a width of 481 gives 240. The tests compare PointF
	 * values exactly, so a new image must be centred on this same truncated point.
	 */
	static PointF windowCentre(GalleryActivity a) {
		View main = layers(a);
		return new PointF(main.getWidth() / 2, main.getHeight() / 2);
	}

	/** From library: the category at that row of the dialog, then the image in that grid cell. */
	static void addFromLibrary(GalleryActivity a, int category, int cell) {
		tapMenu(a, R.string.string_menu_addFromLibrary);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(category);
		// The grid is only filled after the category click has been processed, so the cell lookup
		// must come after this.
		settle();
		// cell counts the grid's laid-out children, not its adapter positions.
		click(((GridView) a.findViewById(R.id.libraryGridView)).getChildAt(cell).findViewById(R.id.libraryImage));
	}

	/**
	 * A solid 60 by 40 picture; the test below checks that width on the placed drawable.
	 */
	private static File jpeg(File file, int color) throws IOException {
		return save(filled(60, 40, color), Bitmap.CompressFormat.JPEG, file);
	}

	@Test
	public void albumPickLandsAtTheWindowCentreOnANewLayerAndIsStored() throws Exception {
		activity = startNewProject();
		File file = jpeg(new File(activity.getCacheDir(), "pick.jpg"), Color.RED);
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		pick(activity, Activity.RESULT_OK, Uri.fromFile(file));

		List<RotateZoomMoveImageView> images = images(activity);
		assertEquals(1, images.size());
		assertEquals(windowCentre(activity), images.get(0).getAbsoluteCenterPoint());
		assertEquals(60, images.get(0).getDrawable().getIntrinsicWidth());
		assertFalse(menuOpen(activity));
		SharedPreferences stored = project(activity);
		assertEquals(1, stored.getInt("layer_num", 0));
		assertEquals(file.getPath(), stored.getString("layer_0_image_0_name", null));
		// The stored keys follow the pattern layer_<layer>_image_<image>_<field>, starting from 0.
		assertEquals(windowCentre(activity).y, stored.getFloat("layer_0_image_0_posY", 0), 0);
		// a new picture carries no effect, so none is stored to be replayed on loading
		for (String effect : new String[] { "smooth", "sharpen", "colorBoostChannel" })
			assertFalse(effect, stored.contains("layer_0_image_0_" + effect));
	}

	@Test
	public void aPhotoWhoseExifSaysTurnedHalfRoundIsShownTheRightWayUp() throws Exception {
		activity = startNewProject();
		// Red on top and blue over rows 20 to 40. A half turn must bring the blue to the top,
		// which the two pixel checks below test.
		Bitmap b = filled(60, 40, Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(b).drawRect(0, 20, 60, 40, blue);
		File file = save(b, Bitmap.CompressFormat.JPEG, new File(activity.getCacheDir(), "turned.jpg"));
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
		exif.saveAttributes();
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		pick(activity, Activity.RESULT_OK, Uri.fromFile(file));

		Bitmap shown = bitmap(images(activity).get(0));
		// A threshold instead of an exact colour, because JPEG compression shifts the channel
		// values a little.
		assertTrue(Color.blue(shown.getPixel(30, 5)) > 200);
		assertTrue(Color.red(shown.getPixel(30, 35)) > 200);
	}

	/** The media store: any content URI of "media.test" is the file at path. */
	public static class MediaStoreStandIn extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cancelAddsNothingMediaStorePathWinsAndASecondPickJoinsTheActiveLayer() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		// A cancelled pick must add no image and leave the menu open.
		pick(activity, Activity.RESULT_CANCELED, null);
		assertEquals(0, images(activity).size());
		assertTrue(menuOpen(activity));

		// Registers the provider under the authority used by the content URI below, so that the
		// app's query for it is answered by MediaStoreStandIn.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media.test");
		MediaStoreStandIn.path = jpeg(new File(activity.getCacheDir(), "store.jpg"), Color.BLUE).getPath();
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		// A content URI: the stored name at the end must be the path from the data column, not
		// this URI.
		pick(activity, Activity.RESULT_OK, Uri.parse("content://media.test/images/7"));
		key(activity, KeyEvent.KEYCODE_MENU);
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		pick(activity, Activity.RESULT_OK, Uri.fromFile(jpeg(new File(activity.getCacheDir(), "b.jpg"), Color.GREEN)));

		assertEquals(2, images(activity).size());
		assertEquals(1, layers(activity).getChildCount());
		assertEquals(MediaStoreStandIn.path, project(activity).getString("layer_0_image_0_name", null));
		// The second pick joins layer 0 and does not open a new layer, so there is one layer view
		// holding two images.
		assertEquals(2, project(activity).getInt("layer_0_image_num", 0));
	}

	@Test
	public void cameraShotIsAddedFromItsFileUnderThePhotoPath() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_addFromCamera);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File shot = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ExampleMaker/PhotoBooth"), shot.getParentFile());
		// Eight digits, an underscore, six digits, then .jpg.
		assertTrue(shot.getName(), shot.getName().matches("\\d{8}_\\d{6}\\.jpg"));
		// The file must exist before the result arrives, because the app loads the shot from the
		// path it asked the camera to write to.
		jpeg(shot, Color.RED); // what the camera writes there
		// The result carries no data intent, so the app can only find the shot through the output
		// path it chose.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		settle();

		assertEquals(1, images(activity).size());
		assertEquals(windowCentre(activity), images(activity).get(0).getAbsoluteCenterPoint());
		assertEquals(shot, new File(project(activity).getString("layer_0_image_0_name", "")));
		assertFalse(menuOpen(activity));
	}

	@Test
	public void libraryImageTappedInItsCategoryIsPlacedAndStoredAsTheFullImageOfASpecialSet() throws Exception {
		activity = startNewProject();
		// Row 6 is "frame", one of the two sets whose grid shows thumbnails.
		addFromLibrary(activity, 6, 1); // "Frame": image and thumbnail pairs

		assertFalse(activity.findViewById(R.id.libraryLayout).isShown());
		assertEquals(1, images(activity).size());
		assertEquals(windowCentre(activity), images(activity).get(0).getAbsoluteCenterPoint());
		// The cell showed a thumbnail resource, yet the project stores the id of the full image.
		assertEquals(R.drawable.assets_frame_04, project(activity).getInt("layer_0_image_0_id", 0));
		assertFalse(menuOpen(activity));
	}

	@Test
	public void eachCategoryShowsItsOwnImagesAndBackReturnsToTheCategories() throws Exception {
		activity = startNewProject();
		// In the order the category dialog lists them. Indices 0 and 6 are the sets that have
		// thumbnails.
		String[] keys = { "cartoonframe", "christmas", "cute", "cute_animals", "easter", "emoticon", "frame",
				"halloween", "newyear", "stamp", "start", "summer" };
		tapMenu(activity, R.string.string_menu_addFromLibrary);
		for (int c = 0; c < keys.length; c++) {
			AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(categories.isShowing());
			// Each time round, the dialog must list all twelve categories again.
			assertEquals(keys.length, categories.getListView().getCount());
			shadowOf(categories).clickOnItem(c);
			settle();

			String own = "assets_" + keys[c] + "_\\d+" + (c == 0 || c == 6 ? "_thumb" : ""); // special sets show thumbnails
			List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
			for (Field f : R.drawable.class.getFields())
				if (f.getName().matches(own))
					expected.add(f.getName());
			// A plain string sort, so the grid must list a set in name order: an image named with
			// 10 comes before one named with 2.
			expected.sort(null);
			GridView grid = activity.findViewById(R.id.libraryGridView);
			for (int i = 0; i < grid.getChildCount(); i++) {
				ImageView cell = grid.getChildAt(i).findViewById(R.id.libraryImage);
				// Maps each cell's drawable back to the name of the resource it was created from.
				shown.add(activity.getResources().getResourceEntryName(shadowOf(cell.getDrawable()).getCreatedFromResId()));
			}
			assertEquals(expected, shown);
			// Back must close the grid and show the category dialog again, which the next pass
			// asserts.
			key(activity, KeyEvent.KEYCODE_BACK);
		}
	}

	private View layerBox(int id) {
		GenericMenuListView list = activity.findViewById(R.id.menuList);
		int row = 0;
		// Walks the menu rows until it reaches the first layer row.
		while (((GenericMenuListView.Item) list.getItemAtPosition(row)).type != GenericMenuListView.LAYER_ITEM)
			row++;
		// The row view is built fresh by the adapter, so its checkboxes are reached without
		// scrolling the list.
		return list.getAdapter().getView(row, null, list).findViewById(id);
	}

	private void assertRefused(int what, int why) {
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refusal.isShowing());
		// The expected title is the first message, then the literal L1, then the reason.
		assertEquals(activity.getString(what) + "L1" + activity.getString(why), shadowOf(refusal).getTitle().toString());
		// A refused add must not start the picker or the camera.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		refusal.dismiss();
	}

	@Test
	public void aLockedOrHiddenActiveLayerRefusesTheAddAndSaysWhy() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_actionAdvancedMode);
		tapMenu(activity, R.string.string_menu_addLayer);
		layerBox(R.id.viewOnlyCheckbox).performClick();
		tapMenu(activity, R.string.string_menu_addFromAlbum);
		// Only the view-only box is ticked at this point, so the reason given is the lock.
		assertRefused(R.string.string_error_imageNotAdded, R.string.string_error_lock);

		// The lock from above is still set, so the layer is now both locked and hidden, which
		// gives the combined reason.
		layerBox(R.id.invisibleCheckbox).performClick();
		tapMenu(activity, R.string.string_menu_addFromCamera);
		assertRefused(R.string.string_error_imageNotAdded, R.string.string_error_both);
	}

	private RotateZoomMoveImageView onlyImage() {
		List<RotateZoomMoveImageView> images = images(activity);
		assertEquals(1, images.size());
		return images.get(0);
	}

	private EditText textEdit() {
		return activity.findViewById(R.id.addTextEdit);
	}

	private void confirmText(String text) {
		textEdit().setText(text);
		click(activity, R.id.confirmAddTextButton);
		// After confirming, the edit field is no longer in the layout at all, not just hidden.
		assertNull(textEdit());
	}

	/** Long press floats the image, a tap opens its quick menu, then "Edit text". */
	private void editText(RotateZoomMoveImageView image) {
		PointF at = image.getAbsoluteCenterPoint();
		// The press and tap both land on the image's own centre, so they work wherever the image
		// has been placed.
		longPress(image, at.x, at.y);
		tap(image, at.x, at.y);
		click(quickMenuItem(activity.getString(R.string.string_quick_menu_editText)));
	}

	@Test
	public void textWithChosenFontColourAndSizeIsAddedAtTheCentre() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_addText);
		assertTrue(textEdit().isShown());
		assertFalse(menuOpen(activity));

		click(activity, R.id.selectFont);
		Dialog fonts = ShadowDialog.getLatestDialog();
		ListView fontList = fonts.findViewById(R.id.fontList);
		assertEquals(50, fontList.getCount()); // 1 system font and 49 bundled ones
		fontList.getChildAt(3).performClick();
		assertFalse(fonts.isShowing());
		// A font-list item is an asset path, so the typeface can be loaded here to check the
		// text's width later.
		Typeface chosen = Typeface.createFromAsset(activity.getAssets(), (String) fontList.getItemAtPosition(3));

		click(activity, R.id.setupAddTextButton);
		// The setup panel is found by its position among the edit field's siblings.
		TextSetup setup = (TextSetup) ((ViewGroup) activity.findViewById(R.id.addTextEdit).getParent()).getChildAt(4);
		assertTrue(setup.isShown());
		assertFalse(textEdit().isShown());
		// TextSetup adds its font bar, size bar and ring in that order, so index 2 is the ring.
		View ring = setup.getChildAt(2);
		// Halfway across and a tenth of the width up from the bottom: for a width of 500 that is
		// (250, 450). The colour reaches the edit field at once.
		tap(ring, ring.getWidth() / 2, ring.getWidth() - ring.getWidth() / 10);
		int colour = textEdit().getCurrentTextColor();
		assertNotEquals(Color.BLACK, colour);
		View size = setup.getChildAt(1);
		// Releasing the size bar reports the size and ends the setup, which hides the panel.
		tap(size, size.getWidth() / 2, 10);
		assertFalse(setup.isShown());
		float textSize = textEdit().getTextSize();
		assertNotEquals(20, textSize, 0);

		confirmText("Hi");
		RotateZoomMoveImageView text = onlyImage();
		assertEquals(windowCentre(activity), text.getAbsoluteCenterPoint());

		editText(text); // reopens with the text as it was made
		assertEquals("Hi", textEdit().getText().toString());
		assertEquals(colour, textEdit().getCurrentTextColor());
		assertEquals(textSize, textEdit().getTextSize(), 0);
		Paint paint = new Paint();
		paint.setTypeface(chosen);
		paint.setTextSize(textSize);
		// Equal widths show that the chosen typeface was kept, because another face gives a
		// different width for the same text.
		assertEquals(paint.measureText("Hi"), textEdit().getPaint().measureText("Hi"), 0);
	}

	@Test
	public void editedTextReplacesTheImageInPlaceAndEmptyTextDeletesIt() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_addText);
		// Confirming empty text adds no image.
		confirmText("");
		assertEquals(0, images(activity).size());

		key(activity, KeyEvent.KEYCODE_MENU);
		tapMenu(activity, R.string.string_menu_addText);
		confirmText("Hi");
		int narrow = onlyImage().getDrawable().getIntrinsicWidth();
		editText(onlyImage());
		confirmText("Hi there");
		// The edited text replaces the drawable with a wider one, and the image keeps its centre.
		assertTrue(onlyImage().getDrawable().getIntrinsicWidth() > narrow);
		assertEquals(windowCentre(activity), onlyImage().getAbsoluteCenterPoint());

		editText(onlyImage());
		// Confirming empty text while editing deletes the image.
		confirmText("");
		assertEquals(0, images(activity).size());
	}
}
