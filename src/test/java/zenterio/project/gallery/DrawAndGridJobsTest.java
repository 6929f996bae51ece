package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (free draw) and 8 (photo grid), run through the activity as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawAndGridJobsTest {
	private static final int PEN = 0, CONFIRM = 2, DISCARD = 3, ERASE_ALL = 4;
	private GalleryActivity a;

	/** First run: leaves About, the notification and rate-us, takes "New Project". */
	private void start() throws Exception {
		a = GalleryTestSupport.start().get();
		tap(R.id.returnButton);
		tap(R.id.dismissButton);
		if (a.findViewById(R.id.notNowButton) != null) {
			tap(R.id.notNowButton);
		}
		ViewGroup grid = a.findViewById(R.id.projectGridView);
		tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.projectPreviewImage));
	}

	private void tap(int id) {
		tap(a.findViewById(id));
	}

	private static void tap(View v) {
		v.performClick();
		GalleryTestSupport.settle();
	}

	private void menu(int label) {
		GenericMenuListView list = a.findViewById(R.id.menuList);
		for (int i = 0; i < list.getCount(); i++) {
			if (a.getString(label).equals(((GenericMenuListView.Item) list.getItemAtPosition(i)).text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				GalleryTestSupport.settle();
				return;
			}
		}
		throw new AssertionError("no menu row " + a.getString(label));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		PickerTouch.touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		PickerTouch.touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		PickerTouch.touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		PickerTouch.touch(v, MotionEvent.ACTION_UP, x1, y1);
		GalleryTestSupport.settle();
	}

	/** A tap, then the item of the quick menu that opens (the free-draw tap waits out a double tap). */
	private void quick(View v, float x, float y, String label) {
		PickerTouch.tap(v, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		ViewGroup row = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (label.equals(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText().toString())) {
				PickerTouch.tap(row.getChildAt(i));
				GalleryTestSupport.settle();
				return;
			}
		}
		throw new AssertionError("no quick menu item " + label);
	}

	private void quick(View draw, int item) {
		int[] labels = { R.string.string_quick_menu_freeDrawPen, R.string.string_quick_menu_freeDrawEraser,
				R.string.string_quick_menu_freeDrawConfirm, R.string.string_quick_menu_freeDrawDiscard,
				R.string.string_quick_menu_freeDrawEraseAll };
		quick(draw, 20, 400, a.getString(labels[item]));
	}

	private void back() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GalleryTestSupport.settle();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		GalleryTestSupport.settle();
	}

	private String project() {
		return a.getSharedPreferences("library", 0).getString("project_0_name", null);
	}

	private File drawing() {
		return new File(Environment.getExternalStorageDirectory(),
				"ExampleMaker/PhotoBooth/thumbnail/" + project() + "_freeDraw.png");
	}

	private static Bitmap decode(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static int pixel(ImageView v, int x, int y) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(x, y);
	}

	private ColorPicker pen(View draw) {
		quick(draw, PEN);
		return (ColorPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void freeDrawPenColourAndRainbowThenConfirmSavesAndShowsTheDrawingAndEraseAllAsksThenRemovesIt() throws Exception {
		start();
		menu(R.string.string_menu_freeDraw);
		View draw = a.findViewById(R.id.freeDrawView);
		assertEquals(a.getString(R.string.string_message_freeDraw), ShadowToast.getTextOfLatestToast());

		ColorPicker picker = pen(draw);
		int w = picker.getWidth();
		PickerTouch.tap(picker, w / 2, w - w / 10); // the ring: violet
		int violet = PickerTouch.draw(picker).getPixel(w / 2, w / 2);
		assertEquals(0xFF, Color.blue(violet));
		PickerTouch.tap(picker, w / 2, w / 2); // the centre: done
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		drag(draw, 40, 100, 160, 100);
		picker = pen(draw);
		PickerTouch.tap(picker, w / 2, w + w / 3 + w / 12); // the rainbow row
		PickerTouch.tap(picker, w / 2, w / 2);
		drag(draw, 250, 100, 250, 300);
		quick(draw, CONFIRM);

		assertNull(a.findViewById(R.id.freeDrawView));
		ImageView layer = a.findViewById(R.id.freeViewLayer);
		assertTrue(layer.isShown());
		assertEquals(violet, pixel(layer, 100, 100));
		assertEquals(violet, decode(drawing()).getPixel(100, 100));
		assertEquals(0xFF, Color.alpha(pixel(layer, 250, 120)));
		assertTrue(pixel(layer, 250, 120) != pixel(layer, 250, 280));
		assertTrue(a.getSharedPreferences(project(), 0).getBoolean("freeDraw_exist", false));

		// the next visit starts from the saved drawing; erasing it all asks first
		menu(R.string.string_menu_freeDraw);
		draw = a.findViewById(R.id.freeDrawView);
		assertEquals(violet, PickerTouch.draw(draw).getPixel(100, 100));
		quick(draw, ERASE_ALL);
		assertEquals(violet, PickerTouch.draw(draw).getPixel(100, 100));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, PickerTouch.draw(draw).getPixel(100, 100));
		quick(draw, CONFIRM);
		assertFalse(drawing().exists());
		assertNull(layer.getDrawable());
	}

	@Test
	public void leavingWithoutConfirmKeepsTheStoredDrawingAndBackAsksWhenThereAreStrokes() throws Exception {
		start();
		menu(R.string.string_menu_freeDraw);
		drag(a.findViewById(R.id.freeDrawView), 40, 100, 160, 100);
		quick(a.findViewById(R.id.freeDrawView), CONFIRM);
		long saved = drawing().length();

		menu(R.string.string_menu_freeDraw);
		View draw = a.findViewById(R.id.freeDrawView);
		drag(draw, 40, 300, 160, 300);
		quick(draw, DISCARD);
		assertNull(a.findViewById(R.id.freeDrawView));
		assertEquals(0, pixel(a.findViewById(R.id.freeViewLayer), 100, 300));

		menu(R.string.string_menu_freeDraw);
		draw = a.findViewById(R.id.freeDrawView);
		drag(draw, 40, 300, 160, 300);
		back();
		answer(AlertDialog.BUTTON_NEGATIVE); // stay
		assertTrue(draw.isShown());
		back();
		answer(AlertDialog.BUTTON_POSITIVE); // leave
		assertNull(a.findViewById(R.id.freeDrawView));
		assertTrue(a.findViewById(R.id.freeViewLayer).isShown());
		assertEquals(saved, drawing().length());
		assertEquals(0, pixel(a.findViewById(R.id.freeViewLayer), 100, 300));
	}

	private static File photo(int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				Integer.toHexString(color) + ".png");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A tap on a grid cell asks the gallery for an image, which comes back as the file. */
	private void pickForCell(float x, float y, File photo) throws Exception {
		PickerTouch.tap(a.findViewById(R.id.photoGridImageView), x, y);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Intent target = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		assertEquals("image/*", target.getType());
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		GalleryTestSupport.settle();
	}

	private static File[] album() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PhotoBooth")
				.listFiles((dir, name) -> name.endsWith(".png"));
	}

	@Test
	public void photoGridCellsFilledFromTheGallerySaveToTheAlbumOnANewLayerAndReopenForEditing() throws Exception {
		start();
		menu(R.string.string_menu_addPhotoGrid);
		GridView templates = a.findViewById(R.id.photoGridSelectionGridView);
		assertEquals(3, templates.getAdapter().getCount());
		templates.performItemClick(templates.getChildAt(0), 0, 0); // "Two halves"
		GalleryTestSupport.settle();

		tap(R.id.confirmLayoutButton);
		assertEquals("It's an empty grid!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.photoGridImageView).isShown());
		assertEquals(0, album().length);

		File red = photo(Color.RED);
		pickForCell(160, 100, red);
		View edit = a.findViewById(R.id.imageToEditView);
		assertTrue(edit.isShown());
		drag((View) edit.getParent(), 160, 235, 260, 235); // the photo moves right under the cell
		tap(R.id.confirmEditButton);
		ImageView gridView = a.findViewById(R.id.photoGridImageView);
		assertEquals(Color.RED, pixel(gridView, 250, 120));
		assertEquals(0, pixel(gridView, 100, 120));
		tap(R.id.confirmLayoutButton);

		assertNull(a.findViewById(R.id.photoGridImageView));
		File grid = album()[0];
		Bitmap saved = decode(grid);
		assertEquals(Color.RED, saved.getPixel(250, 120));
		assertEquals(0, saved.getPixel(160, 350)); // the empty cell is left clear
		SharedPreferences data = a.getSharedPreferences(grid.getName(), 0);
		assertEquals(0, data.getInt("template_index", -1));
		assertEquals(red.getPath(), data.getString("polygon_0", null));
		ViewGroup layers = a.findViewById(R.id.main);
		assertEquals(1, layers.getChildCount());
		ViewGroup layer = (ViewGroup) layers.getChildAt(0);
		assertEquals(1, layer.getChildCount());

		// float the grid image (long press), then its quick menu: edit grid; fill the other cell
		RotateZoomMoveImageView image = (RotateZoomMoveImageView) layer.getChildAt(0);
		PickerTouch.touch(image, MotionEvent.ACTION_DOWN, 160, 235);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PickerTouch.touch(image, MotionEvent.ACTION_UP, 160, 235);
		quick(image, 160, 235, a.getString(R.string.string_quick_menu_editPhotoGrid));
		assertEquals(Color.RED, pixel(a.findViewById(R.id.photoGridImageView), 250, 120));
		PickerTouch.tap(a.findViewById(R.id.photoGridImageView), 160, 100); // a filled cell asks
		answer(AlertDialog.BUTTON_NEGATIVE); // edit its image
		assertEquals(Color.RED, pixel(a.findViewById(R.id.imageToEditView), 100, 150));
		tap(R.id.discardEditButton);
		File blue = photo(Color.BLUE);
		pickForCell(160, 350, blue);
		tap(R.id.confirmEditButton);
		tap(R.id.confirmLayoutButton);

		assertEquals(1, album().length);
		saved = decode(grid);
		assertEquals(Color.RED, saved.getPixel(250, 120));
		assertEquals(Color.BLUE, saved.getPixel(160, 350));
		assertEquals(blue.getPath(), data.getString("polygon_1", null));
		assertEquals(1, layer.getChildCount());
		assertEquals(Color.BLUE, pixel((ImageView) layer.getChildAt(0), 160, 350));
	}
}
