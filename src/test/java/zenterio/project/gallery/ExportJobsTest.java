package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.AddImageJobsTest.addFromLibrary;
import static zenterio.project.gallery.AddImageJobsTest.key;
import static zenterio.project.gallery.AddImageJobsTest.openNewProject;
import static zenterio.project.gallery.AddImageJobsTest.tapMenu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: save image to the album, post image through a share chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobsTest {
	private GalleryActivity activity;

	private File album() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PhotoBooth");
	}

	private static Bitmap read(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Channels within JPEG's loss of each other. */
	private static void assertColour(int expected, int actual) {
		assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 12
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	/** A library image at the centre and the menu opened again. */
	private void sceneWithImage() throws IOException {
		activity = openNewProject();
		addFromLibrary(activity, 1, 0);
		key(activity, KeyEvent.KEYCODE_MENU);
	}

	/** The centre pixel of the layers as they show. */
	private int layersAtCentre() {
		View layers = activity.findViewById(R.id.main);
		Bitmap screen = Bitmap.createBitmap(layers.getWidth(), layers.getHeight(), Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		layers.draw(new android.graphics.Canvas(screen));
		return screen.getPixel(layers.getWidth() / 2, layers.getHeight() / 2);
	}

	private void confirmPreview(int description) {
		assertTrue(activity.findViewById(R.id.previewImageView).isShown());
		assertEquals(activity.getString(description), ((TextView) activity.findViewById(R.id.previewDescription)).getText().toString());
		activity.findViewById(R.id.confirmPreviewButton).performClick();
		GalleryTestSupport.settle();
		assertNull(activity.findViewById(R.id.previewImageView));
	}

	@Test
	public void saveImageWritesTheSceneWithItsFreeDrawingToTheAlbumAndToastsThePath() throws Exception {
		sceneWithImage();
		tapMenu(activity, R.string.string_menu_freeDraw);
		View drawing = activity.findViewById(R.id.freeDrawView);
		PickerTouch.touch(drawing, MotionEvent.ACTION_DOWN, 40, 40);
		PickerTouch.touch(drawing, MotionEvent.ACTION_MOVE, 160, 40);
		PickerTouch.touch(drawing, MotionEvent.ACTION_MOVE, 280, 40);
		PickerTouch.touch(drawing, MotionEvent.ACTION_UP, 280, 40);
		PickerTouch.tap(drawing, 20, 300);
		GalleryTestSupport.settle();
		PopupWindow quickMenu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) quickMenu.getContentView()).getChildAt(0)).getChildAt(2).performClick(); // confirm
		GalleryTestSupport.settle();
		key(activity, KeyEvent.KEYCODE_MENU);

		tapMenu(activity, R.string.string_menu_actionSaveImage);
		confirmPreview(R.string.string_exportImageString);

		File[] saved = album().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		assertEquals(activity.getString(R.string.string_message_imageSavedTo) + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		Bitmap image = read(saved[0]);
		View layers = activity.findViewById(R.id.main);
		assertEquals(layers.getWidth(), image.getWidth());
		assertEquals(layers.getHeight(), image.getHeight());
		assertColour(Color.WHITE, image.getPixel(5, image.getHeight() - 5)); // background
		assertColour(Color.BLACK, image.getPixel(160, 40)); // the stroke
		assertColour(layersAtCentre(), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}

	@Test
	public void emptySceneWarnsThenDiscardWritesNothingAndConfirmWritesTheBackground() throws Exception {
		activity = openNewProject();
		tapMenu(activity, R.string.string_menu_actionSaveImage);
		assertEquals(activity.getString(R.string.string_error_emptyScen), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.closePreviewButton).performClick();
		GalleryTestSupport.settle();
		assertNull(activity.findViewById(R.id.previewImageView));
		assertEquals(0, album().listFiles().length);

		tapMenu(activity, R.string.string_menu_actionSaveImage);
		confirmPreview(R.string.string_exportImageString);
		Bitmap image = read(album().listFiles()[0]);
		for (int[] p : new int[][] { { 0, 0 }, { image.getWidth() / 2, image.getHeight() / 2 }, { 300, 400 } })
			assertColour(Color.WHITE, image.getPixel(p[0], p[1]));
	}

	@Test
	public void postImageWritesTheProjectThumbnailAndSharesItThroughAChooser() throws Exception {
		sceneWithImage();
		String project = activity.getSharedPreferences("library", 0).getString("project_0_name", null);
		File thumbnail = new File(Environment.getExternalStorageDirectory(), "ExampleMaker/PhotoBooth/thumbnail/" + project + ".jpg");
		assertTrue(thumbnail.delete()); // the store wrote it: gone, the post must write it again

		tapMenu(activity, R.string.string_menu_actionPostImage);
		confirmPreview(R.string.string_uploadFacebookString);

		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(thumbnail), send.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap shared = read(thumbnail);
		assertColour(layersAtCentre(), shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));
		assertFalse(album().exists() && album().listFiles().length > 0);
	}
}
