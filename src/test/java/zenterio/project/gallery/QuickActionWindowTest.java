/*
 * Robolectric tests of the quick-action popup. Each test adds items to one window anchored on the
 * activity's only view and runs the main looper so the popup is attached. It then checks taps, the
 * count of attached windows, and scrolling when the item row is wider than the screen.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickActionWindowTest {
	private Activity activity;
	private QuickActionWindow window;
	/**
	 * Item indexes in the order their listeners ran; the tap test expects only the tapped one.
	 */
	private final List<Integer> taps = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		View anchor = new View(activity);
		activity.setContentView(anchor);
		shadowOf(Looper.getMainLooper()).idle();
		window = new QuickActionWindow(activity, anchor, new Rect(150, 200, 10, 10));
	}

	private void add(int count) {
		for (int k = 0; k < count; k++) {
			final int item = k;
			window.addItem(android.R.drawable.ic_menu_edit, "item " + k, v -> taps.add(item));
			// show runs after every addItem, so the window-count test also checks that repeated
			// shows reuse one popup rather than attaching more.
			window.show(150);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int windows() {
		// Counts root views attached through the window manager; an open popup adds one to the
		// count.
		return WindowManagerGlobal.getInstance().getViewRootNames().length;
	}

	@Test
	public void aTapOnAnItemRunsItsListener() {
		add(3);
		PickerTouch.tap(PickerTouch.quickMenu().getChildAt(1));
		assertEquals(List.of(1), taps);
	}

	@Test
	public void showingAgainKeepsOnePopupAndDismissClosesIt() {
		int before = windows();
		add(3);
		assertEquals(before + 1, windows());
		assertEquals(3, PickerTouch.quickMenu().getChildCount());
		window.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, windows());
	}

	@Test
	public void manyItemsScrollWithinTheScreen() {
		add(22);
		View scroller = (View) PickerTouch.quickMenu().getParent();
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		assertTrue(scroller.getWidth() <= screen);
		// The row is wider than its scrolling parent, while the parent fits the screen width, so
		// the 22 items are reached by scrolling.
		assertTrue(PickerTouch.quickMenu().getWidth() > scroller.getWidth());
	}
}
