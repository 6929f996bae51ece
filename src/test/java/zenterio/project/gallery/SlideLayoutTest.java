/*
 * Checks that the slide layouts animate their scroll out to the given distance and back on
 * alternate slideTo calls, advancing the main looper with idle. The completion callback must run
 * only once a slide ends.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.PickerTouch.idle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideLayoutTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<Object> mDone = new ArrayList<>();

	@Test
	public void frameLayoutSlidesOutThenBackAndReportsWhichEnd() {
		SlideFrameLayout layout = new SlideFrameLayout(mContext);

		layout.slideTo(slideOut -> mDone.add(slideOut), 300, 100, 10);
		idle(10);
		// After a short idle, the scroll lies between 0 and −300 and no callback has run yet.
		assertTrue("mid-slide scrollX " + layout.getScrollX(),
				layout.getScrollX() < 0 && layout.getScrollX() > -300);
		assertTrue(mDone.isEmpty());
		idle(1000);
		assertEquals(-300, layout.getScrollX());
		// The first call slides out to −300 and reports true; the second slides back to 0 and
		// reports false.
		assertEquals(List.of(true), mDone);

		layout.slideTo(slideOut -> mDone.add(slideOut), 300, 100, 10);
		idle(1000);
		assertEquals(0, layout.getScrollX());
		assertEquals(List.of(true, false), mDone);
	}

	@Test
	public void linearLayoutSlidesOutThenBack() {
		SlideLinearLayout layout = new SlideLinearLayout(mContext);

		// This callback takes no argument, so it records scrollX at completion instead: −200, then
		// 0.
		layout.slideTo(() -> mDone.add(layout.getScrollX()), 200, 100, 10);
		idle(10);
		assertTrue("mid-slide scrollX " + layout.getScrollX(),
				layout.getScrollX() < 0 && layout.getScrollX() > -200);
		idle(1000);
		layout.slideTo(() -> mDone.add(layout.getScrollX()), 200, 100, 10);
		idle(1000);
		assertEquals(List.of(-200, 0), mDone);
	}
}
