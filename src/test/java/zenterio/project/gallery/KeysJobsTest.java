package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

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

	/** A sideways swipe at height y, from x0 to x1 in 40 ms. */
	private void fling(float x0, float x1, float y) {
		touch(window(ui.a), MotionEvent.ACTION_DOWN, x0, y);
		idle(20);
		touch(window(ui.a), MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
		idle(20);
		touch(window(ui.a), MotionEvent.ACTION_UP, x1, y);
		settle();
	}

	@Test
	public void backClosesTheFirstRunScreensOneByOneThenAsksToQuitAndStoresOnYes() throws Exception {
		// a first run, without the rate-us window that comes at random
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("rated", true).commit();
		GalleryActivity a = ui.a = start().get();
		View notification = a.findViewById(R.id.neverShowButton), about = a.findViewById(R.id.returnButton);
		View picker = a.findViewById(R.id.projectLayout);
		assertTrue(notification.isShown() && about.isShown() && picker.isShown() && menuOpen(a));

		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(notification.isShown());
		assertTrue(about.isShown());
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(about.isShown());
		// the Menu key leaves the menu alone while a screen or the project picker is open
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(menuOpen(a));
		// leaving the project picker with no project open makes one
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(picker.isShown());
		assertTrue(menuOpen(a));
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(menuOpen(a));
		key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(menuOpen(a));

		ui.addImage();
		assertFalse(menuOpen(a));
		drag(window(ui.a), 1, 160, 235, 100, 200);
		key(a, KeyEvent.KEYCODE_BACK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomDialog);
		assertEquals(a.getString(R.string.string_dialog_quitAppString), ((TextView) dialog.findViewById(R.id.message_body)).getText().toString());
		click(dialog.findViewById(R.id.button2));
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		key(a, KeyEvent.KEYCODE_BACK);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		assertTrue(a.isFinishing());
		SharedPreferences project = project(a);
		assertEquals(100, project.getFloat("layer_0_image_0_posX", 0), 0);
		assertEquals(200, project.getFloat("layer_0_image_0_posY", 0), 0);
	}

	@Test
	public void backOnAnEffectScreenOrTheClipWindowClosesOnlyThatAndLeavesTheImage() throws Exception {
		GalleryActivity a = ui.a = startLaterRun();
		RotateZoomMoveImageView image = ui.addImage();
		ui.choose(image, R.string.string_quick_menu_tint);
		ViewGroup screen = overlay(a);
		key(a, KeyEvent.KEYCODE_BACK);
		assertNull(screen.getParent());
		assertSame(image, ui.top());

		ui.choose(image, R.string.string_quick_menu_clip);
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.findViewById(R.id.clipWindowLayout).isShown());
		assertFalse(menuOpen(a));
		// the images take touches again
		drag(window(a), 1, 160, 235, 200, 235);
		assertEquals(new PointF(200, 235), image.getAbsoluteCenterPoint());
	}

	@Test
	public void flingsOnAboutAndOnTheLibraryGridOpenAndCloseTheMenu() throws Exception {
		GalleryActivity a = ui.a = startLaterRun();
		menuRow(a, 14);
		View about = a.findViewById(R.id.returnButton);
		// right to left closes the menu under About; left to right then closes About
		fling(280, 40, 40);
		assertFalse(menuOpen(a));
		assertTrue(about.isShown());
		fling(40, 280, 40);
		assertFalse(about.isShown());
		assertFalse(menuOpen(a));

		key(a, KeyEvent.KEYCODE_MENU);
		menuRow(a, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertTrue(a.findViewById(R.id.libraryGridView).isShown());
		// below the thumbnails, where the grid itself takes the touch
		fling(280, 40, 400);
		assertFalse(menuOpen(a));
		fling(40, 280, 400);
		assertTrue(menuOpen(a));
		// shorter than a swipe
		fling(200, 100, 400);
		assertTrue(menuOpen(a));
	}
}
