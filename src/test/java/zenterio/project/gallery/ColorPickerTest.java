/*
 * Drives ColorPicker through simulated taps after laying it out at 400 by 800, and records every
 * callback in one list: colours as Integer, size and rainbow events as strings. The tests check
 * that a tap reports the colour drawn under it, that the size and rainbow rows reach their own
 * listeners, and that with those listeners null a touch anywhere reports only colours.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * All three listeners write here, so the type and order of the entries show which listener
	 * fired and when.
	 */
	private final List<Object> heard = new ArrayList<>();

	private ColorPicker picker(boolean withSizeAndRainbow) {
		// Colour listener, optional size and rainbow listeners, then a starting colour of black, a
		// size of 8 and false for the last flag.
		ColorPicker p = new ColorPicker(context, heard::add,
				withSizeAndRainbow ? s -> heard.add("size " + s) : null,
				withSizeAndRainbow ? r -> heard.add("rainbow " + r) : null,
				Color.BLACK, 8, false);
		PickerTouch.layout(p, 400, 800);
		return p;
	}

	/** The colour drawn at (x, y) before the tap is the colour the tap reports. */
	private void assertTapReportsDrawnColour(ColorPicker p, int x, int y) {
		// Drawing first takes the reference pixel from the same layout that the tap hits; the
		// channels may then differ by up to 6 each.
		int drawn = PickerTouch.draw(p).getPixel(x, y);
		PickerTouch.tap(p, x, y);
		int heardColour = (Integer) heard.get(heard.size() - 1);
		assertTrue(Integer.toHexString(heardColour) + " vs " + Integer.toHexString(drawn),
				Math.abs(Color.red(drawn) - Color.red(heardColour)) <= 6
						&& Math.abs(Color.green(drawn) - Color.green(heardColour)) <= 6
						&& Math.abs(Color.blue(drawn) - Color.blue(heardColour)) <= 6);
	}

	@Test
	public void ringAndShadeReportTheColourUnderTheFinger() {
		ColorPicker p = picker(false);
		// With r as half the width, y = 2r - r/5 lies just inside the bottom of a square of side
		// 2r, below its centre; (2r + height) / 2 is midway between that square and the bottom of
		// the view.
		int r = p.getWidth() / 2;
		assertTapReportsDrawnColour(p, r, 2 * r - r / 5); // ring, below the centre
		assertTapReportsDrawnColour(p, r / 2, (2 * r + p.getHeight()) / 2); // shade row
		assertEquals(2, heard.size());
		assertTrue((Integer) heard.get(1) != Color.BLACK && (Integer) heard.get(1) != heard.get(0));
	}

	@Test
	public void sizeAndRainbowReachTheirListeners() {
		ColorPicker p = picker(true);
		int w = p.getWidth();
		// The area below the width-sized square is split into thirds, so w + row * 3/2 and w + row
		// * 5/2 are the middles of the second and third thirds.
		int row = (p.getHeight() - w) / 3;
		PickerTouch.tap(p, w / 2, w / 2); // the centre confirms the current size
		PickerTouch.tap(p, 1, w + row * 3 / 2); // size row, thin end
		PickerTouch.tap(p, w - 1, w + row * 3 / 2); // thick end
		PickerTouch.tap(p, w / 2, w + row * 5 / 2); // rainbow row, twice
		PickerTouch.tap(p, w / 2, w + row * 5 / 2);
		// The centre tap reports the starting size 8, the two ends give 1 and 60, and the rainbow
		// row toggles, so two taps give true and then false.
		assertEquals(List.of("size 8", "size 1", "size 60", "rainbow true", "rainbow false"),
				heard);
	}

	@Test
	public void withoutSizeAndRainbowListenersTouchesAnywhereOnlyReportColours() {
		ColorPicker p = picker(false);
		// Steps of 20 pixels, running 200 pixels past the bottom, reach every row and also points
		// outside the view.
		for (int x = 0; x <= p.getWidth(); x += 20) {
			for (int y = 0; y <= p.getHeight() + 200; y += 20) {
				PickerTouch.tap(p, x, y);
			}
		}
		for (Object o : heard) {
			assertTrue(o instanceof Integer);
		}
	}
}
