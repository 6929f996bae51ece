/*
 * Tests the text setup panel, whose children are a font slider, a size bar and a colour picker,
 * against two listeners that record colour reports and size-with-font reports. setUp selects the
 * third font at size 30 in red before laying the panel out 320 px wide.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextSetupTest {
	private final List<String> fonts = List.of("/system/fonts/a.ttf", "fonts/b.ttf", "fonts/c.ttf");
	private final List<String> heard = new ArrayList<>();
	private TextSetup setup;

	@Before
	public void setUp() {
		setup = new TextSetup(RuntimeEnvironment.getApplication(),
				c -> heard.add("colour " + Integer.toHexString(c)),
				(size, font) -> heard.add(size + " " + font), Color.BLACK, 20, fonts);
		setup.setFont(2, 30, Color.RED);
		PickerTouch.layout(setup, 320, 2000);
	}

	@Test
	public void colourIsReportedAtOnce() {
		ColorPicker picker = (ColorPicker) setup.getChildAt(2);
		int w = picker.getWidth();
		PickerTouch.tap(picker, w / 2, w - w / 10); // ring, below the centre
		assertEquals(1, heard.size());
		// The picked ARGB colour's hex begins with ff, so it is fully opaque.
		assertTrue(heard.get(0).startsWith("colour ff"));
	}

	@Test
	public void sizeNamesTheFontSetFontOrTheFontSliderChose() {
		CustomNumericSeekBar size = (CustomNumericSeekBar) setup.getChildAt(1);
		assertEquals(30, size.getValue());
		assertEquals(List.of(), heard); // setFont tells no one
		// Halfway along the size bar gives a size other than 30, reported with the third font that
		// setFont chose.
		PickerTouch.tap(size, size.getWidth() / 2, 10);
		// The font slider reports nothing to these listeners; the next size report names the first
		// font.
		PickerTouch.tap(setup.getChildAt(0), 1, 10); // font slider, first font
		PickerTouch.tap(size, 1, 10);
		assertEquals(2, heard.size());
		assertTrue(heard.get(0).endsWith(" fonts/c.ttf") && !heard.get(0).startsWith("30 "));
		assertEquals("8 /system/fonts/a.ttf", heard.get(1));
	}
}
