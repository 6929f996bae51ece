package zenterio.project.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
	private ActivityController<GalleryActivity> controller;
	private GalleryActivity a;

	private void start() throws Exception {
		controller = GalleryTestSupport.start();
		a = controller.get();
	}

	/** First run, then leaves About, the notification and rate-us with their close buttons. */
	private void startAndClose() throws Exception {
		start();
		tap(R.id.returnButton);
		tap(R.id.dismissButton);
		if (a.findViewById(R.id.notNowButton) != null) {
			tap(R.id.notNowButton);
		}
	}

	private void restart() throws Exception {
		controller.pause().stop().destroy();
		start();
	}

	/** Starts until the random (40%) rate-us window comes up. */
	private void startUntilRateUs() throws Exception {
		start();
		for (int i = 0; a.findViewById(R.id.nowButton) == null; i++) {
			assertTrue(i < 60);
			restart();
		}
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

	/** The intent the next started chooser offers. */
	private Intent chosen() {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutFromTheMenuShowsTheVersionOpensTheProPageAndMailAndReturns() throws Exception {
		startAndClose();
		assertNull(a.findViewById(R.id.returnButton));
		menu(R.string.string_menu_about);

		assertEquals(a.getString(R.string.string_about_version) + "1.0",
				((TextView) a.findViewById(R.id.versionText)).getText().toString());
		tap(R.id.gotoMarket);
		Intent market = chosen();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=zenterio.project.photoBoothPro", market.getDataString());
		tap(R.id.emailTo);
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "contact@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		tap(R.id.returnButton);
		assertNull(a.findViewById(R.id.returnButton));
	}

	@Test
	public void notificationProLinkWorksOverAboutDismissShowsItNextStartNeverShowDoesNot() throws Exception {
		start();
		View notification = a.findViewById(R.id.dismissButton);
		while (!(notification instanceof ScrollView)) {
			notification = (View) notification.getParent();
		}
		// About (shown first) holds a view of the same id
		tap(notification.findViewById(R.id.gotoMarket));
		assertEquals("market://details?id=zenterio.project.photoBoothPro", chosen().getDataString());

		tap(R.id.dismissButton);
		assertNull(a.findViewById(R.id.dismissButton));
		restart();
		assertNotNull(a.findViewById(R.id.dismissButton));
		tap(R.id.neverShowButton);
		assertNull(a.findViewById(R.id.neverShowButton));
		restart();
		assertNull(a.findViewById(R.id.neverShowButton));
	}

	@Test
	public void rateUsNowOpensTheMarketAndIsKeptNotNowOnlyCloses() throws Exception {
		startUntilRateUs();
		tap(R.id.notNowButton);
		assertNull(a.findViewById(R.id.notNowButton));
		assertNull(shadowOf(a).getNextStartedActivity());
		controller.pause().stop().destroy();
		assertFalse(a.getSharedPreferences("config", 0).getBoolean("rated", true));

		startUntilRateUs();
		tap(R.id.nowButton);
		assertNull(a.findViewById(R.id.nowButton));
		Intent market = chosen();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=zenterio.project.gallery", market.getDataString());
		controller.pause().stop().destroy();
		assertTrue(a.getSharedPreferences("config", 0).getBoolean("rated", false));
	}

	private ColorPicker picker() {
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
		PickerTouch.tap(picker, w / 2, bottom ? w - w / 10 : w / 10);
		return PickerTouch.draw(picker).getPixel(w / 2, w / 2);
	}

	private int background() {
		return ((ColorDrawable) a.findViewById(R.id.backgroundColorView).getBackground()).getColor();
	}

	@Test
	public void backgroundColourPreviewsLiveConfirmKeepsItDiscardRestoresIt() throws Exception {
		startAndClose();
		menu(R.string.string_menu_actionBackgroundColor);
		int first = pick(true);
		assertEquals(first, background());
		tap(R.id.confirmBackgroundColorButton);
		assertNull(a.findViewById(R.id.confirmBackgroundColorButton));
		assertEquals(first, background());

		menu(R.string.string_menu_actionBackgroundColor);
		int second = pick(false);
		assertEquals(second, background());
		assertFalse(second == first);
		tap(R.id.discardBackgroundColorButton);
		assertNull(a.findViewById(R.id.discardBackgroundColorButton));
		assertEquals(first, background());
	}

	@Test
	public void aColourLeftWithBackIsNotKeptByTheNextConfirm() throws Exception {
		startAndClose();
		int white = background();
		menu(R.string.string_menu_actionBackgroundColor);
		pick(true);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GalleryTestSupport.settle();
		assertNull(a.findViewById(R.id.confirmBackgroundColorButton));
		assertEquals(white, background());

		menu(R.string.string_menu_actionBackgroundColor);
		tap(R.id.confirmBackgroundColorButton);
		menu(R.string.string_menu_actionBackgroundColor);
		tap(R.id.discardBackgroundColorButton); // shows the kept colour again
		assertEquals(white, background());
	}
}
