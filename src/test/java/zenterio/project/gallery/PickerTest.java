/*
 * Drives the three ring pickers with touches given as an angle and a radius about the centre (200,
 * 200). Each callback report is stored as a float array in mValues. Brightness comes from the
 * release angle of a press that started on the ring. The colour filter picker splits the ring into
 * four 90° quarters, and the boost picker into three 120° thirds. The quarter or third pressed
 * chooses which value changes, and a release outside it clamps that value to one degree inside the
 * nearer edge. A tap on the top-right help icon must change the drawing but not the reported
 * values.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The ring pickers, laid out 400x400: centre (200, 200), ring from radius 120 to 200. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * RING, radius 160, sits inside the 120 to 200 band; HOLE, radius 50, sits inside the inner
	 * radius.
	 */
	private static final float RING = 160;
	private static final float HOLE = 50;
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Every report is appended, so the last entry is the newest and the list size counts reports.
	 */
	private final List<float[]> mValues = new ArrayList<>();

	private static <T extends View> T laidOut(T picker) {
		int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		picker.measure(spec, spec);
		picker.layout(0, 0, 400, 400);
		return picker;
	}

	/** Angle in degrees as on screen: 0 right of the centre, 90 below it. */
	private static void touch(View v, int action, double angle, float radius) {
		// Screen y grows downward, so sin gives 90° below the centre; angle 90 at radius 160
		// becomes (200, 360).
		PickerTouch.touch(v, action, 200 + (float) (radius * Math.cos(Math.toRadians(angle))),
				200 + (float) (radius * Math.sin(Math.toRadians(angle))));
	}

	/** Press on the ring at from, slide to `to` at radius r, release there; the last report. */
	private float[] drag(View v, double from, double to, float r) {
		// The press always lands on the ring, so it chooses the quarter or channel. The move and
		// the release may go to the hole at radius r.
		touch(v, MotionEvent.ACTION_DOWN, from, RING);
		touch(v, MotionEvent.ACTION_MOVE, to, r);
		touch(v, MotionEvent.ACTION_UP, to, r);
		return mValues.get(mValues.size() - 1);
	}

	@Test
	public void brightnessComesFromTheReleaseAngleOfARingPress() {
		// The picker is built with a start brightness of 128 and a callback that records each
		// report.
		BrightnessPicker p = laidOut(new BrightnessPicker(mContext, b -> mValues.add(new float[] {b}), 128));

		touch(p, MotionEvent.ACTION_DOWN, 90, RING);
		touch(p, MotionEvent.ACTION_MOVE, 135, RING);
		// A move alone reports nothing; only the release does.
		assertTrue("no report while moving", mValues.isEmpty());
		touch(p, MotionEvent.ACTION_UP, 135, HOLE);
		// 135 × 255 / 360 is 95.625, and the expected 96 shows the value is rounded rather than
		// truncated, even though this release lands in the hole.
		assertEquals(96, mValues.get(0)[0], 0); // 135/360 of 255

		// 270 × 255 / 360 is 191.25, which gives 191.
		assertEquals(191, drag(p, 270, 270, RING)[0], 0); // above the centre: 3/4 round

		// A press at the centre is off the ring, so the later release on the ring adds no report
		// and the count stays at two.
		touch(p, MotionEvent.ACTION_DOWN, 0, 0);
		touch(p, MotionEvent.ACTION_UP, 90, RING);
		assertEquals("a press off the ring reports nothing", 2, mValues.size());
	}

	private ColorFilterPicker newFilterPicker() {
		return laidOut(new ColorFilterPicker(mContext, (r, g, b, depth) -> mValues.add(new float[] {r, g, b, depth}), 128));
	}

	@Test
	public void pressedQuarterChoosesTheValueAndReleaseReportsAllFour() {
		ColorFilterPicker p = newFilterPicker();
		float edge = 1 / 45f; // the start values, one degree inside each quarter
		// Pressing quarter 0 at 45° sets the first value to 45/45 = 1. The other three stay at
		// their start values.
		assertArrayEquals(new float[] {1, edge, edge, 2}, drag(p, 45, 45, RING), 1e-3f);
		// Press at 135° is quarter 1 (90 to 180); release at 150° is 60° into it, giving 60/45.
		// The first value keeps its 1 from the previous drag.
		assertArrayEquals(new float[] {1, 60 / 45f, edge, 2}, drag(p, 135, 150, RING), 1e-3f);
		// In quarter 2 the value counts back from 270: a release at 200° in the hole gives 270 −
		// 200 = 70, so 70/45.
		assertArrayEquals(new float[] {1, 60 / 45f, 70 / 45f, 2}, drag(p, 225, 200, HOLE), 1e-3f);
		// Quarter 3 sets the fourth value, depth, which moves from its start of 2 to 127 at the
		// quarter's middle.
		assertArrayEquals(new float[] {1, 60 / 45f, 70 / 45f, 127}, drag(p, 315, 315, RING), 1e-3f);
	}

	@Test
	public void filterValueReleasedOutsideItsQuarterClampsToTheNearEdge() {
		ColorFilterPicker p = newFilterPicker();
		// lo and hi lie one degree in from each end of a 90° quarter.
		float lo = 1 / 45f, hi = 89 / 45f;
		// {press angle, release angle, reported index, expected}
		double[][] cases = {
				{45, 180, 0, lo}, {45, 300, 0, hi},
				{135, 200, 1, hi}, {135, 45, 1, lo},
				{225, 300, 2, lo}, {225, 100, 2, hi},
				{315, 45, 3, 252}, {315, 180, 3, 2}};
		// The message shows the press and release angles of a failing case.
		for (double[] c : cases)
			assertEquals(c[0] + "->" + c[1], c[3], drag(p, c[0], c[1], RING)[(int) c[2]], 1e-3);
	}

	private ColorBoostPicker newBoostPicker() {
		// The callback reports the channel and its boost, both stored as floats.
		return laidOut(new ColorBoostPicker(mContext, (ch, boost) -> mValues.add(new float[] {ch, boost})));
	}

	@Test
	public void ringPressPicksTheBoostChannelAndReleaseReportsItsBoost() {
		ColorBoostPicker p = newBoostPicker();
		touch(p, MotionEvent.ACTION_DOWN, 0, 0);
		touch(p, MotionEvent.ACTION_UP, 0, 0);
		// Nothing was pressed on the ring, so the report carries channel 0 and boost 0.
		assertArrayEquals("no channel yet", new float[] {0, 0}, mValues.get(0), 0);

		// Thirds of 120°: 60°, 180° and 300° are each the middle of channels 1, 2 and 3, and the
		// middle gives 60/60 = 1.
		assertArrayEquals(new float[] {1, 1}, drag(p, 60, 60, RING), 1e-3f);
		assertArrayEquals(new float[] {2, 1}, drag(p, 180, 180, RING), 1e-3f);
		assertArrayEquals(new float[] {3, 1}, drag(p, 300, 300, RING), 1e-3f);
		// Sliding on the ring from 60° to 200° moves into channel 2 (120 to 240). The boost is 200
		// − 120 = 80, so 80/60.
		assertArrayEquals("a drag along the ring changes channel",
				new float[] {2, 80 / 60f}, drag(p, 60, 200, RING), 1e-3f);
	}

	@Test
	public void boostDraggedOffTheRingKeepsItsChannelAndClampsToTheNearEdge() {
		ColorBoostPicker p = newBoostPicker();
		// lo and hi lie one degree in from each end of a 120° third.
		float lo = 1 / 60f, hi = 119 / 60f;
		// {press angle, release angle in the hole, channel, boost}
		double[][] cases = {
				{60, 200, 1, lo}, {60, 300, 1, hi},
				{180, 350, 2, hi}, {180, 10, 2, lo},
				{300, 100, 3, lo}, {300, 130, 3, hi}};
		// Each release is in the hole, so the channel stays the one pressed and only the boost
		// clamps.
		for (double[] c : cases)
			assertArrayEquals(c[0] + "->" + c[1], new float[] {(float) c[2], (float) c[3]},
					drag(p, c[0], c[1], HOLE), 1e-3f);
	}

	/** Taps the help icon in the top-right corner; true if that changed what the picker shows. */
	private static boolean helpTapChangesTheDrawing(View p) {
		// Renders the picker before and after the tap at (380, 20) and compares the pixels.
		Bitmap before = PickerTouch.draw(p);
		PickerTouch.touch(p, MotionEvent.ACTION_DOWN, 380, 20);
		PickerTouch.touch(p, MotionEvent.ACTION_UP, 380, 20);
		return !PickerTouch.draw(p).sameAs(before);
	}

	/**
	 * Native graphics make draw() produce real pixels, so the before and after bitmaps can differ.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpTapTogglesTheHelpAndKeepsTheDraggedValues() {
		ColorFilterPicker f = newFilterPicker();
		// Whatever the help tap reports, the last entry must still equal the dragged values.
		float[] dragged = drag(f, 45, 60, RING);
		assertTrue("help shown", helpTapChangesTheDrawing(f));
		assertArrayEquals(dragged, mValues.get(mValues.size() - 1), 1e-3f);

		ColorBoostPicker b = newBoostPicker();
		dragged = drag(b, 60, 90, RING);
		assertTrue("help shown", helpTapChangesTheDrawing(b));
		assertArrayEquals(dragged, mValues.get(mValues.size() - 1), 1e-3f);
	}
}
