/*
 * Exercises CustomDialog and FontSelectionDialog on a Robolectric activity, idling the main looper
 * after show so that their views are built. The CustomDialog tests check the message and button
 * texts, that a button is visible only when it has a listener, that back leaves the dialog open,
 * and that each click reaches its own listener. The font test draws each row's sample with that
 * row's own paint to compare typefaces, then checks that a row click reports its position only
 * after a listener is set.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Button listeners add the clicked View and the font listener adds a position, so assertions
	 * can compare both identity and order.
	 */
	private final List<Object> mCalls = new ArrayList<>();

	/**
	 * Only the buttons asked for get a listener, so the others show how the dialog treats a
	 * missing one.
	 */
	private CustomDialog showDialog(boolean left, boolean right) {
		CustomDialog dialog = new CustomDialog(mActivity, "Quit?");
		if (left)
			dialog.setLeftButton("Yes", v -> mCalls.add(v));
		if (right)
			dialog.setRightButton("No", v -> mCalls.add(v));
		dialog.show();
		// Runs the queued main-thread work so that findViewById finds the laid-out views.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void customDialogShowsMessageAndSendsEachButtonToItsListener() {
		CustomDialog dialog = showDialog(true, true);
		View left = dialog.findViewById(R.id.button1);
		View right = dialog.findViewById(R.id.button2);

		assertEquals("Quit?", ((TextView) dialog.findViewById(R.id.message_body)).getText().toString());
		assertEquals("Yes", ((TextView) left).getText().toString());
		assertEquals("No", ((TextView) right).getText().toString());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		dialog.onBackPressed();
		assertTrue("back must not cancel it", dialog.isShowing());

		right.performClick();
		left.performClick();
		// Right was clicked first, so this order proves that each listener received its own
		// button.
		assertEquals(List.of(right, left), mCalls);
	}

	@Test
	public void customDialogShowsOnlyButtonsThatHaveListeners() {
		CustomDialog leftOnly = showDialog(true, false);
		assertEquals(View.VISIBLE, leftOnly.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, leftOnly.findViewById(R.id.button2).getVisibility());

		CustomDialog rightOnly = showDialog(false, true);
		assertEquals(View.GONE, rightOnly.findViewById(R.id.button1).getVisibility());
		assertEquals(View.VISIBLE, rightOnly.findViewById(R.id.button2).getVisibility());
		rightOnly.findViewById(R.id.button2).performClick();
		// Only the right button has a listener here, so one click gives exactly one entry.
		assertEquals(1, mCalls.size());

		CustomDialog none = showDialog(false, false);
		// With neither button set, the view with id button is gone as well.
		assertEquals(View.GONE, none.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void fontDialogPreviewsEachFontAndReportsTheTappedRow() throws Exception {
		// The same font once from the assets and once as a file path, then a different asset font.
		FontSelectionDialog dialog = new FontSelectionDialog(mActivity, GalleryTestSupport.threeFonts());
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) dialog.findViewById(R.id.fontList);
		assertEquals(3, list.getChildCount());

		Bitmap[] samples = new Bitmap[3];
		for (int i = 0; i < 3; i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textview);
			assertEquals("AaBbCcDd", text.getText().toString());
			// Drawing the same text with each TextView's paint turns a typeface difference into a
			// pixel difference: the two loads of one font must match and the other font must not.
			samples[i] = Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888);
			new Canvas(samples[i]).drawText("AaBbCcDd", 0, 60, text.getPaint());
		}
		assertTrue(samples[0].sameAs(samples[1]));
		assertFalse(samples[0].sameAs(samples[2]));

		// A click before any listener is set must record nothing.
		list.getChildAt(2).performClick();
		assertTrue(mCalls.isEmpty());
		dialog.setOnFontChangedListener(pos -> mCalls.add(pos));
		list.getChildAt(1).performClick();
		assertEquals(List.of(1), mCalls);
	}
}
