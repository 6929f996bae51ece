/*
 * Tests projects, layers, mode switching, orientation and the saved configuration of
 * GalleryActivity under Robolectric. start() seeds SharedPreferences first. "library" lists
 * project names by index, and the laterRun settings hold the open project and the mode. project()
 * writes each project's own preferences and a 40x20 photo whose left half is red and right half
 * green. Tests act through menu rows, grid tiles, layer rows, dialogs and keys. awaitStore() is
 * called after the projects row, before stored preferences or files are read, because that row
 * starts a store on AsyncTask's serial executor.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 (projects), 11 (mode switch), 12 (layers), 13 (orientation) and 18 (configuration). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectJobsTest {
	private final File thumbs = thumbnails();
	/**
	 * The photo lives beside the thumbnails folder, in its parent.
	 */
	private final File photo = new File(thumbs.getParentFile(), "photo.png");
	private ActivityController<GalleryActivity> controller;
	private GalleryActivity a;

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** A later run (no About, notification or rate-us) with these projects; the grid shows when none is open. */
	private void start(boolean advanced, String open, String... projects) throws Exception {
		// project_num gives the count, and project_<i>_name gives each name in grid order.
		SharedPreferences.Editor lib = prefs("library").edit().putInt("project_num", projects.length);
		for (int i = 0; i < projects.length; i++) {
			lib.putString("project_" + i + "_name", projects[i]);
		}
		lib.commit();
		// "project" is true only when no project is open, and the grid shows in that case.
		laterRun().putBoolean("project", open == null).putString("curProject", open).putBoolean("advanced", advanced).commit();
		controller = GalleryTestSupport.start();
		a = controller.get();
	}

	/** A stored project: layer "Photo" (active) holds a flipped, inverted, turned, zoomed photo; "Top" is empty. */
	private void project(String name, int background) throws Exception {
		// Row-major pixels: columns 0 to 19 are red and 20 to 39 green.
		int[] px = new int[40 * 20];
		for (int i = 0; i < px.length; i++) {
			px[i] = i % 40 < 20 ? Color.RED : Color.GREEN;
		}
		// The same bitmap becomes the photo and the project's free-draw image in the thumbnails
		// folder.
		for (File f : new File[] { photo, new File(thumbs, name + "_freeDraw.png") }) {
			save(Bitmap.createBitmap(px, 40, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, f);
		}
		// Image 0 of layer 0 gets two transforms: type 3 with 30°, then type 2 with a 1.5 scale.
		// Layer 1, "Top", has no image_num key.
		String i0 = "layer_0_image_0_";
		prefs(name).edit().putInt("bkgColor", background).putBoolean("freeDraw_exist", true).putInt("layer_num", 2)
				.putString("layer_0", "Photo").putInt("layer_0_image_num", 1).putString(i0 + "name", photo.getPath())
				.putFloat(i0 + "posX", 100).putFloat(i0 + "posY", 120).putBoolean(i0 + "hflip", true)
				.putBoolean(i0 + "invertColor", true).putInt(i0 + "tcount", 2).putInt(i0 + "ttype_0", 3)
				.putFloat(i0 + "degree_0", 30).putInt(i0 + "ttype_1", 2).putFloat(i0 + "wscale_1", 1.5f)
				.putFloat(i0 + "hscale_1", 1.5f).putString("layer_1", "Top").commit();
	}

	private void pick(int requestCode) {
		// Hands back the photo's file URI as if a picker had returned it; callers pass request
		// code 2 or 3.
		a.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
	}

	private GenericMenuListView list() {
		return a.findViewById(R.id.menuList);
	}

	/** Without a settle: the projects row starts a store, whose status text is read before it ends. */
	private void menu(int label) {
		clickMenuRow(a, menuRowOf(a, label));
	}

	/** The shown row at this position, scrolled into view. */
	private View row(int position) {
		// setSelection scrolls the row into view, and the child index is counted from the first
		// visible position.
		list().setSelection(position);
		settle();
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	private void check(int position, int box) {
		click(row(position).findViewById(box));
	}

	/** A finger on the row, lifted at once or after a long press. */
	private void press(int position, boolean longPress) {
		View row = row(position);
		float y = row.getTop() + row.getHeight() / 2f;
		// Pressing at x = 20 keeps the finger on the row's left part. A long press holds for twice
		// the timeout, a short one lifts at once.
		PickerTouch.press(list(), 20, y, longPress ? 2 * ViewConfiguration.getLongPressTimeout() : 0);
		settle();
	}

	private String rowText(int position) {
		return ((TextView) row(position).findViewById(R.id.layerText)).getText().toString();
	}

	private boolean highlighted(int position) {
		// The active layer's row is drawn in yellow text.
		return ((TextView) row(position).findViewById(R.id.layerText)).getCurrentTextColor() == Color.YELLOW;
	}

	private int layers() {
		return GalleryTestSupport.layers(a).getChildCount();
	}

	private ViewGroup grid() {
		return a.findViewById(R.id.projectGridView);
	}

	/** Waits for the store TaskManager runs on AsyncTask's serial executor, its disk writes, and its finish. */
	private static void awaitStore() throws Exception {
		// The serial executor runs tasks one at a time, so this empty task ends only after the
		// queued store. get waits up to 30 seconds for it.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(30, TimeUnit.SECONDS);
		// Waits for pending SharedPreferences writes to reach disk, then settles the main thread
		// to run the store's finish.
		QueuedWork.waitToFinish();
		settle();
	}

	@Test
	public void newTileMakesADatedProjectAndATileLoadsTheChosenProjectWhole() throws Exception {
		project("P1", 0xFF3366CC);
		start(false, null, "P1");
		// P1's tile plus the new-project tile.
		assertEquals(2, grid().getChildCount());

		// Tile 1 is the new-project tile. It adds a project named by 8 digits, an underscore and 6
		// digits, and closes the grid.
		tile(a, 1).performClick();
		String made = prefs("library").getString("project_1_name", "");
		assertTrue(made, made.matches("\\d{8}_\\d{6}"));
		assertEquals(View.GONE, a.findViewById(R.id.projectLayout).getVisibility());
		// Request code 2 adds the photo as an image in the new project.
		pick(2);

		menu(R.string.string_menu_projects);
		// The status text shows while the store runs, and it is removed from the views once the
		// store ends.
		assertTrue(a.findViewById(R.id.projectStatusText).isShown());
		awaitStore();
		assertNull(a.findViewById(R.id.projectStatusText));
		assertEquals(3, grid().getChildCount());

		// Opening P1 first stores the new project with its one layer.
		click(tile(a, 0));
		assertEquals(1, prefs(made).getInt("layer_num", 0));
		assertEquals(0xFF3366CC, background(a));
		assertNotNull(((ImageView) a.findViewById(R.id.freeViewLayer)).getDrawable());
		assertEquals(2, layers());
		ImageView image = (ImageView) layer(a, 0).getChildAt(0);
		// hflip brings the green right edge to column 0, and inverting green gives magenta.
		assertEquals(Color.MAGENTA, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		// A 30° turn combined with a 1.5 zoom puts 1.5 × sin 30° = 0.75 into the skew-y entry.
		assertEquals(1.5 * Math.sin(Math.toRadians(30)), m[Matrix.MSKEW_Y], 1e-4);

		// Storing P1 again must keep every key it was loaded from.
		menu(R.string.string_menu_projects);
		awaitStore();
		SharedPreferences p1 = prefs("P1");
		assertEquals(0xFF3366CC, p1.getInt("bkgColor", 0));
		assertTrue(p1.getBoolean("freeDraw_exist", false) && p1.getBoolean("layer_0_image_0_hflip", false));
		assertTrue(p1.getBoolean("layer_0_image_0_invertColor", false));
		assertEquals(30, p1.getFloat("layer_0_image_0_degree_0", 0), 0);
		assertEquals(1.5, p1.getFloat("layer_0_image_0_wscale_1", 0), 0);
	}

	@Test
	public void longPressAsksThenDeletesAProjectAndBackWithNothingOpenOpensProjectZeroOrANewOne() throws Exception {
		project("P1", Color.YELLOW);
		project("P2", Color.CYAN);
		start(false, "P1", "P1", "P2");
		menu(R.string.string_menu_projects);
		awaitStore();
		// Each project has a JPEG thumbnail, a free-draw PNG and its own preferences XML.
		File[] files = { new File(thumbs, "P1.jpg"), new File(thumbs, "P1_freeDraw.png"),
				new File(a.getDataDir(), "shared_prefs/P1.xml") };
		for (File f : files) {
			assertTrue(f.getPath(), f.exists());
		}

		// Index 2 is the new-project tile after P1 and P2, and a long press on it asks nothing.
		tile(a, 2).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tile(a, 0).performLongClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Nothing is loaded while the grid is up.
		assertEquals(0, layers());
		assertEquals(2, prefs("library").getInt("project_num", 0));
		tile(a, 0).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting P1 shifts P2 down to index 0 and removes all three of P1's files.
		assertEquals(1, prefs("library").getInt("project_num", 0));
		assertEquals("P2", prefs("library").getString("project_0_name", null));
		for (File f : files) {
			assertFalse(f.getPath(), f.exists());
		}
		assertEquals(2, grid().getChildCount());

		// Back with no project open loads project 0, P2, with its cyan background and two layers.
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, a.findViewById(R.id.projectLayout).getVisibility());
		assertEquals(Color.CYAN, background(a));
		assertEquals(2, layers());

		menu(R.string.string_menu_projects);
		awaitStore();
		tile(a, 0).performLongClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the last project is deleted the count is 0, and Back then makes a new dated
		// project.
		assertEquals(0, prefs("library").getInt("project_num", -1));
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(prefs("library").getString("project_0_name", "").matches("\\d{8}_\\d{6}"));
	}

	@Test
	public void modeSwitchStoresUnloadsRebuildsTheMenuForTheOtherModeAndReloads() throws Exception {
		project("P1", Color.WHITE);
		start(false, "P1", "P1");
		// Simple mode lists 15 menu rows.
		assertEquals(15, list().getCount());
		// The orientation is toggled first, so the store done by the mode switch records
		// landscape.
		menu(R.string.string_menu_actionOrientation);

		menu(R.string.string_menu_actionAdvancedMode);
		settle();
		assertTrue(prefs("P1").getBoolean("landscape", false));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// Advanced mode has 17 rows plus one per layer. The top layer comes first, so Top is row
		// 16 and Photo row 17, and Photo is highlighted as the active layer.
		assertEquals(17 + 2, list().getCount());
		assertEquals("Top", rowText(16));
		assertEquals("Photo", rowText(17));
		assertTrue(highlighted(17));
		assertFalse(highlighted(16));
		assertEquals(1, layer(a, 0).getChildCount());

		menu(R.string.string_menu_actionSimpleMode);
		settle();
		assertEquals(15, list().getCount());
		assertEquals(2, layers());
		assertEquals(1, layer(a, 0).getChildCount());
	}

	@Test
	public void layerRowsAddSelectHideLockMovePreviewDeleteAndStore() throws Exception {
		project("P1", Color.WHITE);
		start(true, "P1", "P1");
		// The added layer L3 becomes the top row and the active layer; Top and Photo move down to
		// rows 17 and 18.
		menu(R.string.string_menu_addLayer);
		assertEquals("L3", rowText(16));
		assertTrue(highlighted(16));

		// Row 17 is Top, which becomes active, so request code 3 puts the photo in layer 1.
		press(17, false);
		assertTrue(highlighted(17));
		assertFalse(highlighted(16));
		pick(3);
		assertEquals(1, layer(a, 1).getChildCount());
		key(a, KeyEvent.KEYCODE_MENU);

		// Row 18 is Photo, layer 0; the box hides it, and a second click shows it again.
		check(18, R.id.invisibleCheckbox);
		assertEquals(View.INVISIBLE, layer(a, 0).getVisibility());
		check(18, R.id.invisibleCheckbox);
		assertEquals(View.VISIBLE, layer(a, 0).getVisibility());
		// View-only stops the layer's images from taking touches.
		check(18, R.id.viewOnlyCheckbox);
		assertFalse(((RotateZoomMoveImageView) layer(a, 0).getChildAt(0)).getOnTouchStatus());

		ViewGroup photoLayer = layer(a, 0);
		// Level up swaps Photo with the layer above, changing both its row and its layer index;
		// level down swaps it back.
		check(18, R.id.levelUpCheckbox);
		assertEquals("Photo", rowText(17));
		assertEquals(photoLayer, layer(a, 1));
		check(17, R.id.levelDownCheckbox);
		assertEquals("Photo", rowText(18));
		assertEquals(photoLayer, layer(a, 0));

		ViewGroup content = screens(a);
		int overlays = content.getChildCount();
		// A long press on a layer row adds one preview screen whose confirm button is hidden, and
		// Back closes it.
		press(18, true);
		assertEquals(overlays + 1, content.getChildCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.confirmPreviewButton).getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);

		// Row 17 is Top. Declining keeps three layers; confirming deletes it, leaving L3 on row 16
		// highlighted and Photo on row 17.
		check(17, R.id.deleteCheckbox);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, layers());
		check(17, R.id.deleteCheckbox);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, layers());
		assertEquals("Photo", rowText(17));
		assertTrue(highlighted(16));
		assertFalse(highlighted(17));

		// Nine more layers on top of L3 and Photo give ten.
		for (int i = 0; i < 9; i++) {
			menu(R.string.string_menu_addLayer);
		}
		assertEquals(10, layers());
		int toasts = ShadowToast.shownToastCount();
		// A long press on row 0 shows one toast, and P1 then holds all ten layers.
		press(0, true);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(10, prefs("P1").getInt("layer_num", 0));
	}

	@Test
	public void aStoredProjectTheLibraryDoesNotListIsAddedToIt() throws Exception {
		project("P1", Color.WHITE);
		// The library lists no project although P1 is open, so the store must add P1 to it.
		start(false, "P1");
		menu(R.string.string_menu_projects);
		awaitStore();
		assertEquals(1, prefs("library").getInt("project_num", 0));
		assertEquals("P1", prefs("library").getString("project_0_name", null));
	}

	@Test
	public void orientationToggleIsStoredWithTheProject() throws Exception {
		project("P1", Color.WHITE);
		project("P2", Color.WHITE);
		start(false, "P1", "P1", "P2");
		menu(R.string.string_menu_actionOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		menu(R.string.string_menu_projects);
		awaitStore();
		assertTrue(prefs("P1").getBoolean("landscape", false));
		// Opening P2, which has no landscape key, turns back to portrait; reopening P1 restores
		// landscape.
		tile(a, 1).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		menu(R.string.string_menu_projects);
		awaitStore();
		tile(a, 0).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	@Test
	public void configurationIsSavedOnInstanceStateAndDestroyAndRestored() throws Exception {
		project("P1", Color.WHITE);
		start(false, "P1", "P1");
		menu(R.string.string_menu_actionAdvancedMode);
		settle();
		// Recreating goes through the saved instance state and a fresh activity. The mode, the
		// open project and its layers must survive, and the About screen must not return.
		a = controller.recreate().get();
		settle();
		assertTrue(prefs("config").getBoolean("advanced", false));
		assertEquals("P1", prefs("config").getString("curProject", null));
		assertEquals(17 + 2, list().getCount());
		assertEquals(2, layers());
		assertEquals(View.GONE, a.findViewById(R.id.projectLayout).getVisibility());
		assertNull(a.findViewById(R.id.returnButton));

		menu(R.string.string_menu_projects);
		awaitStore();
		// After the store the grid is up, so destroying saves "project" as true and the next start
		// shows the project picker.
		controller.pause().stop().destroy();
		assertTrue(prefs("config").getBoolean("project", false));
		a = GalleryTestSupport.start().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.projectLayout).getVisibility());
	}
}
