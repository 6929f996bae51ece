/*
 * Exercises saving the scene to the album and sharing it; each action goes through a preview
 * window whose description and confirm button are checked by confirmPreview. Saving writes one
 * JPEG named by date-like digits into the album and toasts its path; the image matches the layers'
 * size and colours, including a confirmed free drawing. An empty scene warns first but still
 * writes the background on confirm. Posting rewrites the project thumbnail and starts a chooser
 * around a send intent for that file, leaving the album empty.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.AddImageJobsTest.addFromLibrary;
import static zenterio.project.gallery.AddImageJobsTest.tapMenu;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: save image to the album, post image through a share chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobsTest {
	private GalleryActivity activity;

	/** Equal within JPEG's loss. */
	private static void assertColour(int expected, int actual) {
		// Compares the blue, green and red bytes at shifts 0, 8 and 16 within 12; alpha at shift
		// 24 is not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
	}

	/** A library image at the centre and the menu opened again. */
	private void sceneWithImage() throws IOException {
		activity = startNewProject();
		addFromLibrary(activity, 1, 0);
		// The menu key reopens the menu so that the next tapMenu finds its items.
		key(activity, KeyEvent.KEYCODE_MENU);
	}

	private int layersAtCentre() {
		View layers = layers(activity);
		// Reference colour read from the live layers at their centre, for comparison with the
		// centre of an exported image of the same size.
		return draw(layers).getPixel(layers.getWidth() / 2, layers.getHeight() / 2);
	}

	private void confirmPreview(int description) {
		assertTrue(activity.findViewById(R.id.previewImageView).isShown());
		assertEquals(activity.getString(description), ((TextView) activity.findViewById(R.id.previewDescription)).getText().toString());
		click(activity, R.id.confirmPreviewButton);
		assertNull(activity.findViewById(R.id.previewImageView));
	}

	@Test
	public void saveImageWritesTheSceneAndFreeDrawingToTheAlbumAndToastsThePath() throws Exception {
		sceneWithImage();
		tapMenu(activity, R.string.string_menu_freeDraw);
		View drawing = activity.findViewById(R.id.freeDrawView);
		// The stroke runs along y = 40 from x 40 to 280, so (160, 40) must be black in the saved
		// image.
		drag(drawing, 1, 40, 40, 280, 40);
		tap(drawing, 20, 300); // quick menu, then its confirm item
		settle();
		// Child 2 of the quick menu is the confirm item.
		quickMenu().getChildAt(2).performClick();
		key(activity, KeyEvent.KEYCODE_MENU);

		tapMenu(activity, R.string.string_menu_actionSaveImage);
		confirmPreview(R.string.string_exportImageString);

		File[] saved = album().listFiles();
		assertEquals(1, saved.length);
		// Eight digits, an underscore, six digits and .jpg.
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		assertEquals(activity.getString(R.string.string_message_imageSavedTo) + saved[0], ShadowToast.getTextOfLatestToast());
		Bitmap image = decode(saved[0]);
		View layers = layers(activity);
		assertEquals(layers.getWidth(), image.getWidth());
		assertEquals(layers.getHeight(), image.getHeight());
		// Near the bottom-left corner, away from both the centred image and the stroke.
		assertColour(Color.WHITE, image.getPixel(5, image.getHeight() - 5)); // background
		assertColour(Color.BLACK, image.getPixel(160, 40)); // the stroke
		assertColour(layersAtCentre(), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}

	@Test
	public void emptySceneWarnsThenDiscardWritesNothingAndConfirmWritesTheBackground() throws Exception {
		activity = startNewProject();
		tapMenu(activity, R.string.string_menu_actionSaveImage);
		assertEquals(activity.getString(R.string.string_error_emptyScen), ShadowToast.getTextOfLatestToast());
		// Closing the preview must leave no window and no file.
		click(activity, R.id.closePreviewButton);
		assertNull(activity.findViewById(R.id.previewImageView));
		assertEquals(0, album().listFiles().length);

		tapMenu(activity, R.string.string_menu_actionSaveImage);
		confirmPreview(R.string.string_exportImageString);
		Bitmap image = decode(album().listFiles()[0]);
		assertColour(Color.WHITE, image.getPixel(0, 0));
		assertColour(Color.WHITE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSoInsteadOfSaved() throws Exception {
		activity = startNewProject();
		blocked(album());
		tapMenu(activity, R.string.string_menu_actionSaveImage);
		confirmPreview(R.string.string_exportImageString);
		// With the album passed to blocked, the toast must start with the not-saved message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.string_error_notSaved)));
	}

	@Test
	public void postImageWritesTheProjectThumbnailAndSharesItThroughAChooser() throws Exception {
		sceneWithImage();
		File thumbnail = new File(thumbnails(), projectName(activity) + ".jpg");
		// delete returning true proves that a thumbnail existed before posting.
		assertTrue(thumbnail.delete()); // the store wrote it: gone, the post must write it again

		tapMenu(activity, R.string.string_menu_actionPostImage);
		confirmPreview(R.string.string_uploadFacebookString);

		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(thumbnail), send.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap shared = decode(thumbnail);
		assertColour(layersAtCentre(), shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));
		// Posting must not add a file to the album.
		assertEquals(0, album().listFiles().length);
	}
}
