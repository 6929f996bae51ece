/*
 * Runs the gallery activity through its controller to check the About screen, the notification
 * panel, the rate-us prompt and the background colour screen. Helpers start or restart the
 * activity, read the intent wrapped by the next chooser, and tap the colour picker's hue ring.
 * Screens are opened from the options menu and driven by clicking buttons found by id; whether a
 * button can be found shows whether its screen is open. Restarts keep the app's saved preferences,
 * which is how the dismiss, never-show and rated choices are checked across runs.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.GalleryTestSupport.*;
import static zenterio.project.gallery.PickerTouch.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 14 (background colour) and 17 (About, notification, rate us) through the activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {
	/**
	 * Replaced on each restart, so a always refers to the activity of the latest run.
	 */
	private ActivityController<GalleryActivity> controller;
	private GalleryActivity a;

	private void start() throws Exception {
		controller = GalleryTestSupport.start();
		a = controller.get();
	}

	private void restart() throws Exception {
		// Tears the current activity down fully before a fresh one starts; the settings the app
		// saved remain for the next run.
		controller.pause().stop().destroy();
		start();
	}

	/** Starts until the random (40%) rate-us window comes up. */
	private void startUntilRateUs() throws Exception {
		start();
		// The now button exists only while the prompt shows. At 40% per start, missing it in 60
		// restarts in a row has a chance of 0.6^60, about 5e-14.
		for (int i = 0; a.findViewById(R.id.nowButton) == null; i++) {
			assertTrue(i < 60);
			restart();
		}
	}

	/** The intent the next started chooser offers. */
	private Intent chosen() {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The test expects a chooser here; the intent it offers is wrapped in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutFromTheMenuShowsTheVersionOpensTheProPageAndMailAndReturns() throws Exception {
		start();
		closeFirstRunScreens(a);
		// There is no return button before About opens, so finding one afterwards proves the
		// screen opened.
		assertNull(a.findViewById(R.id.returnButton));
		menu(a, R.string.string_menu_about);

		assertEquals(a.getString(R.string.string_about_version) + "1.0",
				((TextView) a.findViewById(R.id.versionText)).getText().toString());
		click(a, R.id.gotoMarket);
		Intent market = chosen();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=zenterio.project.photoBoothPro", market.getDataString());
		click(a, R.id.emailTo);
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(a, R.id.returnButton);
		assertNull(a.findViewById(R.id.returnButton));
	}

	@Test
	public void notificationProLinkWorksOverAboutDismissShowsItNextStartNeverShowDoesNot() throws Exception {
		start();
		View notification = a.findViewById(R.id.dismissButton);
		// Walks up from the dismiss button to the ScrollView that holds the notification, so the
		// next search stays inside it.
		while (!(notification instanceof ScrollView)) {
			notification = (View) notification.getParent();
		}
		// About (shown first) holds a view of the same id
		click(notification.findViewById(R.id.gotoMarket));
		assertEquals("market://details?id=zenterio.project.photoBoothPro", chosen().getDataString());

		click(a, R.id.dismissButton);
		// Dismiss closes the panel only for this run; it comes back after the restart.
		assertNull(a.findViewById(R.id.dismissButton));
		restart();
		assertNotNull(a.findViewById(R.id.dismissButton));
		click(a, R.id.neverShowButton);
		assertNull(a.findViewById(R.id.neverShowButton));
		restart();
		// Never-show is remembered: after a restart the panel is absent.
		assertNull(a.findViewById(R.id.neverShowButton));
	}

	@Test
	public void rateUsNowOpensTheMarketAndIsKeptNotNowOnlyCloses() throws Exception {
		startUntilRateUs();
		click(a, R.id.notNowButton);
		assertNull(a.findViewById(R.id.notNowButton));
		// Not now closes the prompt without starting anything.
		assertNull(shadowOf(a).getNextStartedActivity());
		controller.pause().stop().destroy();
		// The default of true means this passes only if false was stored under the key.
		assertFalse(a.getSharedPreferences("config", 0).getBoolean("rated", true));

		startUntilRateUs();
		click(a, R.id.nowButton);
		assertNull(a.findViewById(R.id.nowButton));
		Intent market = chosen();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=zenterio.project.gallery", market.getDataString());
		controller.pause().stop().destroy();
		// The default of false means the stored value must be true.
		assertTrue(a.getSharedPreferences("config", 0).getBoolean("rated", false));
	}

	private ColorPicker picker() {
		// The picker is found by its type among the siblings of the description text.
		ViewGroup screen = (ViewGroup) a.findViewById(R.id.setBackgroundColorDescription).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (screen.getChildAt(i) instanceof ColorPicker) {
				return (ColorPicker) screen.getChildAt(i);
			}
		}
		throw new AssertionError("no colour picker");
	}

	/** A tap on the picker's hue ring at its bottom or top; gives the colour it shows. */
	private int pick(boolean bottom) {
		ColorPicker picker = picker();
		int w = picker.getWidth();
		// The width is used for both axes, so the picker is taken as square. For w = 300, the taps
		// land at (150, 270) or (150, 30), and the colour is read at the centre (150, 150).
		tap(picker, w / 2, bottom ? w - w / 10 : w / 10);
		return draw(picker).getPixel(w / 2, w / 2);
	}

	@Test
	public void backgroundColourPreviewsLiveConfirmKeepsItDiscardRestoresIt() throws Exception {
		start();
		closeFirstRunScreens(a);
		menu(a, R.string.string_menu_actionBackgroundColor);
		int first = pick(true);
		// The activity background changes as soon as a colour is picked, before any confirm.
		assertEquals(first, background(a));
		click(a, R.id.confirmBackgroundColorButton);
		assertNull(a.findViewById(R.id.confirmBackgroundColorButton));
		assertEquals(first, background(a));

		menu(a, R.string.string_menu_actionBackgroundColor);
		int second = pick(false);
		assertEquals(second, background(a));
		// Opposite points of the hue ring give different colours.
		assertFalse(second == first);
		click(a, R.id.discardBackgroundColorButton);
		assertNull(a.findViewById(R.id.discardBackgroundColorButton));
		// Discard restores the last confirmed colour, not the white start.
		assertEquals(first, background(a));
	}

	@Test
	public void aColourLeftWithBackIsNotKeptByTheNextConfirm() throws Exception {
		start();
		closeFirstRunScreens(a);
		int white = background(a);
		menu(a, R.string.string_menu_actionBackgroundColor);
		pick(true);
		// Back closes the screen and brings back white.
		key(a, KeyEvent.KEYCODE_BACK);
		assertNull(a.findViewById(R.id.confirmBackgroundColorButton));
		assertEquals(white, background(a));

		menu(a, R.string.string_menu_actionBackgroundColor);
		// Confirm with no new pick. Had the colour left with back been kept pending, it would be
		// kept here, and the discard below would show it.
		click(a, R.id.confirmBackgroundColorButton);
		menu(a, R.string.string_menu_actionBackgroundColor);
		click(a, R.id.discardBackgroundColorButton); // shows the kept colour again
		assertEquals(white, background(a));
	}
}
