/*
 * Checks the numeric and font seek bars, built directly at 600 px wide and driven by single touch
 * events at chosen x positions. The numeric bar follows the finger but reports only on release or
 * on setValue, and it keeps its value inside a min..max range that can change. The font bar
 * reports each new font index while dragging. The native-graphics test draws the font bar and
 * crops the carrier at each index to compare the fonts shown.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.PickerTouch.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Both bars are 600 px wide as built: a 498 px bar, the 102 px carrier moving over 396 px; touched at y 50. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Values received by the change listener, in order.
	 */
	private final List<Integer> mReports = new ArrayList<>();

	/** Set up as the smoothing screen does: 0..3, starting at 3. */
	private CustomNumericSeekBar smoothingBar() {
		CustomNumericSeekBar bar = new CustomNumericSeekBar(mContext, mReports::add, 0, 600);
		bar.setMin(0);
		bar.setMax(3);
		assertTrue("range changes report nothing", mReports.isEmpty());
		bar.setValue(3);
		return bar;
	}

	@Test
	public void numericBarStartsAtTheSetValueAndReportsADragOnRelease() {
		CustomNumericSeekBar bar = smoothingBar();
		assertEquals(List.of(3), mReports);
		assertEquals(3, bar.getValue());

		touch(bar, MotionEvent.ACTION_DOWN, 140, 50); // 132 px per step
		// 396 px over 3 steps is 132 px per step; 140 px lies in the second step, giving 1.
		assertEquals(1, bar.getValue());
		touch(bar, MotionEvent.ACTION_MOVE, 2000, 50);
		// Far past either end, the value is held at 3 or 0.
		assertEquals(3, bar.getValue());
		touch(bar, MotionEvent.ACTION_MOVE, -200, 50);
		assertEquals(0, bar.getValue());
		touch(bar, MotionEvent.ACTION_MOVE, 270, 50);
		// Moving changes the value but reports nothing until the finger lifts.
		assertEquals(List.of(3), mReports);
		touch(bar, MotionEvent.ACTION_UP, 270, 50);
		// 270 px lies in the third step, giving 2, which is reported on release.
		assertEquals(List.of(3, 2), mReports);
	}

	@Test
	public void numericValueStaysInsideTheRange() {
		CustomNumericSeekBar bar = smoothingBar();
		bar.setValue(10);
		bar.setValue(-5);
		// Out-of-range values are held at 3 and 0 and are still reported, even a repeated 3.
		assertEquals(List.of(3, 3, 0), mReports);

		bar.setValue(3);
		mReports.clear();
		bar.setMax(2);
		// Lowering max below the value pulls it down and raising min above it pushes it up;
		// neither change reports.
		assertEquals(2, bar.getValue());
		bar.setMin(1);
		assertEquals(2, bar.getValue());
		bar.setMax(10);
		bar.setMin(4);
		assertEquals(4, bar.getValue());
		assertTrue(mReports.isEmpty());

		touch(bar, MotionEvent.ACTION_DOWN, 140, 50); // 66 px per step from 4
		touch(bar, MotionEvent.ACTION_UP, 140, 50);
		touch(bar, MotionEvent.ACTION_DOWN, 1000, 50);
		touch(bar, MotionEvent.ACTION_UP, 1000, 50);
		// 4..10 is 6 steps of 66 px: 140 px is two steps, giving 6, and 1000 px is past the end,
		// giving 10.
		assertEquals(List.of(6, 10), mReports);
	}

	private CustomFontSeekBar fontBar(List<String> names) {
		return new CustomFontSeekBar(mContext, mReports::add, names, 0, 600);
	}

	@Test
	public void fontBarReportsTheFontUnderTheFingerAtOnce() {
		CustomFontSeekBar bar = fontBar(List.of("a", "b", "c", "d", "e")); // 99 px per font
		touch(bar, MotionEvent.ACTION_DOWN, 250, 50);
		touch(bar, MotionEvent.ACTION_MOVE, 100, 50);
		touch(bar, MotionEvent.ACTION_MOVE, 1000, 50);
		touch(bar, MotionEvent.ACTION_MOVE, -150, 50);
		touch(bar, MotionEvent.ACTION_UP, -150, 50);
		// Each down or move reports the font under the finger: 250 falls in the third 99 px slot,
		// giving 2; 100 gives 1; 1000 and −150 clamp to 4 and 0. The release at the same place
		// adds nothing.
		assertEquals(List.of(2, 1, 4, 0), mReports);
		assertEquals(0, bar.getIndex());

		bar.setIndex(9);
		// setIndex clamps to 0..4 without reporting.
		assertEquals(4, bar.getIndex());
		bar.setIndex(-3);
		assertEquals(0, bar.getIndex());
		assertEquals("setIndex reports nothing", 4, mReports.size());
	}

	private static Bitmap carrier(CustomFontSeekBar bar, int index) {
		bar.setIndex(index);
		// Crops the 102×80 carrier where it sits at this index; with three fonts the positions are
		// 198 px apart (396 / 2).
		return Bitmap.createBitmap(PickerTouch.draw(bar), 198 * index, 0, 102, 80); // 198 px per font with three
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontCarrierDrawsTheSelectedFontFromAssetsOrFile() throws Exception {
		CustomFontSeekBar bar = fontBar(GalleryTestSupport.threeFonts());
		// Unspecified measure specs, then a layout at the measured size, give the bar a size so it
		// can be drawn.
		bar.measure(0, 0);
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());

		Bitmap asset = carrier(bar, 0);
		// Fonts 0 and 1 draw the same carrier, while font 2 differs.
		assertTrue(carrier(bar, 1).sameAs(asset));
		assertFalse(carrier(bar, 2).sameAs(asset));
	}
}
