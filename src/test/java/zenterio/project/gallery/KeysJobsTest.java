package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.ImageEditJobsTest.click;
import static zenterio.project.gallery.ImageEditJobsTest.key;
import static zenterio.project.gallery.ImageEditJobsTest.menuRow;
import static zenterio.project.gallery.ImageEditJobsTest.overlay;
import static zenterio.project.gallery.ImageEditJobsTest.settle;
import static zenterio.project.gallery.ImageEditJobsTest.startLaterRun;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 16: Back closes the topmost screen in the order of onKeyDown and, with nothing open, asks to
 * quit; the Menu key and sideways flings (where the activity's detector listens: the library grid
 * and the About screen) open and close the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeysJobsTest {
	/** The image job's helpers, driving the activity of this test. */
	private final ImageEditJobsTest ui = new ImageEditJobsTest();

	private boolean menuOpen() {
		return ui.a.findViewById(R.id.menuList).isEnabled();
	}

	/** A sideways swipe at height y, from x0 to x1 in 40 ms. */
	private void fling(float x0, float x1, float y) {
		ui.touch(MotionEvent.ACTION_DOWN, x0, y);
		ui.idle(20);
		ui.touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
		ui.idle(20);
		ui.touch(MotionEvent.ACTION_UP, x1, y);
		settle(ui.a);
	}

	@Test
	public void backClosesTheFirstRunScreensOneByOneThenAsksToQuitAndStoresOnYes() throws Exception {
		// a first run, without the rate-us window that comes at random
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("rated", true).commit();
		GalleryActivity a = ui.a = GalleryTestSupport.start().get();
		settle(a);
		View notification = a.findViewById(R.id.neverShowButton), about = a.findViewById(R.id.returnButton);
		View picker = a.findViewById(R.id.projectLayout);
		assertTrue(notification.isShown() && about.isShown() && picker.isShown() && menuOpen());

		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(notification.isShown());
		assertTrue(about.isShown());
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(about.isShown());
		// the Menu key leaves the menu alone while a screen or the project picker is open
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(menuOpen());
		// leaving the project picker with no project open makes one
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(picker.isShown());
		SharedPreferences library = a.getSharedPreferences("library", 0);
		assertTrue(menuOpen());
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(menuOpen());
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(menuOpen());

		ui.addImage();
		assertFalse(menuOpen());
		ui.drag(160, 235, 100, 200);
		key(a, KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertEquals(a.getString(R.string.string_dialog_quitAppString), ((TextView) dialog.findViewById(R.id.message_body)).getText().toString());
		click(a, dialog.findViewById(R.id.button2));
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		key(a, KeyEvent.KEYCODE_BACK);
		click(a, ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		assertTrue(a.isFinishing());
		SharedPreferences project = a.getSharedPreferences(library.getString("project_0_name", null), 0);
		assertEquals(100, project.getFloat("layer_0_image_0_posX", 0), 0);
		assertEquals(200, project.getFloat("layer_0_image_0_posY", 0), 0);
	}

	@Test
	public void backOnAnEffectScreenOrTheClipWindowClosesOnlyThatAndLeavesTheImage() throws Exception {
		ui.a = startLaterRun();
		RotateZoomMoveImageView image = ui.addImage();
		ui.choose(image, R.string.string_quick_menu_tint);
		ViewGroup screen = overlay(ui.a);
		key(ui.a, KeyEvent.KEYCODE_BACK);
		assertNull(screen.getParent());
		assertSame(image, ui.top());

		ui.choose(image, R.string.string_quick_menu_clip);
		key(ui.a, KeyEvent.KEYCODE_BACK);
		assertFalse(ui.a.findViewById(R.id.clipWindowLayout).isShown());
		assertFalse(menuOpen());
		// the images take touches again
		ui.drag(160, 235, 200, 235);
		assertEquals(new PointF(200, 235), image.getAbsoluteCenterPoint());
	}

	@Test
	public void flingsOnAboutAndOnTheLibraryGridOpenAndCloseTheMenu() throws Exception {
		GalleryActivity a = ui.a = startLaterRun();
		menuRow(a, 14);
		View about = a.findViewById(R.id.returnButton);
		// right to left closes the menu under About; left to right then closes About
		fling(280, 40, 40);
		assertFalse(menuOpen());
		assertTrue(about.isShown());
		fling(40, 280, 40);
		assertFalse(about.isShown());
		assertFalse(menuOpen());

		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle(a);
		assertTrue(a.findViewById(R.id.libraryGridView).isShown());
		// below the thumbnails, where the grid itself takes the touch
		fling(280, 40, 400);
		assertFalse(menuOpen());
		fling(40, 280, 400);
		assertTrue(menuOpen());
		// shorter than a swipe
		fling(200, 100, 400);
		assertTrue(menuOpen());
	}
}
