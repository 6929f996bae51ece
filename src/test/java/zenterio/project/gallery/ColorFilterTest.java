/*
 * Checks ColorFilter's image operations on tiny bitmaps under Robolectric with native graphics, so
 * the pixels are really computed. Each test builds its input from solid columns or rows, calls one
 * do… method with its flags and compares chosen output pixels with exact colours. Together the
 * tests pin down which calls hand back the source bitmap and which a copy, that each output row is
 * computed from unmodified source rows, and that the call with its last flag set changes only the
 * right half of a copy.
 */
package zenterio.project.gallery;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFilterTest {
	/**
	 * Built once per test instance on the Robolectric application context; JUnit creates a new
	 * instance for each test.
	 */
	private final ColorFilter filter = new ColorFilter(RuntimeEnvironment.getApplication());

	// column x has colour c[x] (4 rows high)
	private static Bitmap columns(int... c) {
		// The width is the number of colours and the height is fixed at 4, so columns(a, b, c) is
		// a 3x4 ARGB_8888 bitmap.
		Bitmap b = Bitmap.createBitmap(c.length, 4, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < c.length; x++) b.setPixel(x, y, c[x]);
		return b;
	}

	// row y has colour c[y] (4 columns wide)
	private static Bitmap rows(int... c) {
		// The transposed twin of columns: the height is the number of colours and the width is
		// fixed at 4.
		Bitmap b = Bitmap.createBitmap(4, c.length, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < c.length; y++)
			for (int x = 0; x < 4; x++) b.setPixel(x, y, c[y]);
		return b;
	}

	/**
	 * Opaque grey with equal channels; for example, grey(100) is rgb(100, 100, 100).
	 */
	private static int grey(int v) { return Color.rgb(v, v, v); }

	@Test
	public void flatColourKeepsValueThroughBlurAndSmoothAddsItsOffset() {
		// A flat image has no neighbour differences, so blur must return it unchanged and smooth
		// must shift each channel by exactly its offset, checked on all 24 pixels.
		int c = Color.rgb(100, 150, 200);
		Bitmap blurred = filter.doGaussianBlur(columns(c, c, c, c, c, c), false);
		Bitmap smoothed = filter.doSmooth(columns(c, c, c, c, c, c), 1, true, false);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++) {
				assertEquals(c, blurred.getPixel(x, y));
				// doSmooth sets Offset 1
				assertEquals(Color.rgb(101, 151, 201), smoothed.getPixel(x, y));
			}
	}

	@Test
	public void sobelMarksVerticalEdgeOfGreyLevelBlack() {
		// The colour boundary lies between columns 2 and 3, and the pixels checked at x = 1 to 4
		// straddle it.
		int k = Color.BLACK, b = Color.BLUE;
		Bitmap out = filter.doSobelOperator(columns(k, k, k, b, b, b), true);
		// blue differs from black only in blue, yet the edge map is grey so red shows it
		assertEquals(Color.rgb(15, 15, 15), out.getPixel(1, 2));
		assertEquals(Color.BLACK, out.getPixel(2, 2));
		assertEquals(Color.BLACK, out.getPixel(3, 2));
		assertEquals(Color.rgb(15, 15, 207), out.getPixel(4, 2));
	}

	@Test
	public void sharpenRaisesContrastAtEdgeInPlace() {
		int d = grey(100), l = grey(140);
		Bitmap src = rows(d, d, d, l, l, l);
		// With true as the third argument the result is src itself, so later rows must still be
		// computed from the original values. Rows 0 and 5, away from the boundary, keep their
		// grey.
		Bitmap out = filter.doSharpen(src, 10, true, false);
		assertSame(src, out);
		assertEquals(d, out.getPixel(0, 0));
		assertEquals(grey(60), out.getPixel(1, 2));
		// row 3 is computed from source row 2, not from the row 2 written over it (that gives 220)
		assertEquals(grey(180), out.getPixel(1, 3));
		assertEquals(l, out.getPixel(3, 5));
	}

	@Test
	public void demoFiltersRightHalfOfACopyOnly() {
		int d = grey(50), l = grey(200);
		Bitmap src = columns(d, l, d, l, d, l);
		// Alternating 50 and 200 columns: src stays as it was, columns 0 to 2 of the copy keep
		// their input, and columns 3 to 5 saturate to black or white by parity.
		Bitmap out = filter.doSharpen(src, 9, false, true);
		assertNotSame(src, out);
		for (int x = 0; x < 6; x++) {
			assertEquals(x % 2 == 0 ? d : l, src.getPixel(x, 1));
			int expected = x < 3 ? (x % 2 == 0 ? d : l) : (x % 2 == 0 ? Color.BLACK : Color.WHITE);
			assertEquals("x=" + x, expected, out.getPixel(x, 1));
		}
	}

	@Test
	public void engraveIsGreyAtColourEdges() {
		int r = Color.RED, b = Color.BLUE;
		// Red meets blue: every output pixel must be grey, pixel (0,0) away from the edge must be
		// grey 95, and at least one pixel must differ from 95 to show the edge.
		Bitmap out = filter.doEngrave(columns(r, r, r, b, b, b), false);
		boolean edge = false;
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++) {
				int p = out.getPixel(x, y);
				assertEquals(Color.red(p), Color.green(p));
				assertEquals(Color.red(p), Color.blue(p));
				edge |= Color.red(p) != 95;
			}
		assertTrue(edge);
		assertEquals(grey(95), out.getPixel(0, 0));
	}

	@Test
	public void edgeDetectOfANonSquareImageMarksTheLineDarkInACopy() {
		int k = Color.BLACK, g = grey(100);
		// A single grey line at x = 2 between black columns; src keeping its grey shows that the
		// result is a copy.
		Bitmap src = columns(k, k, g, k, k);
		Bitmap out = filter.doEdgeDetect(src, false);
		assertEquals(g, src.getPixel(2, 1));
		// 4*100 - 100 - 100 = 200, inverted 55; row 2 reads the source, not row 1's result
		assertEquals(grey(55), out.getPixel(2, 1));
		assertEquals(grey(55), out.getPixel(2, 2));
		assertEquals(Color.WHITE, out.getPixel(1, 2));
		assertEquals(Color.WHITE, out.getPixel(3, 1));
	}

	@Test
	public void stretchWithoutReuseLeavesAnImmutableSourceAlone() {
		// copy(..., false) yields an immutable bitmap, so with false as its second argument
		// doStretch must produce its own result and leave both greys in src.
		Bitmap src = columns(grey(30), grey(200), grey(30), grey(200)).copy(Bitmap.Config.ARGB_8888, false);
		assertNotNull(filter.doStretch(src, false));
		assertEquals(grey(30), src.getPixel(0, 0));
		assertEquals(grey(200), src.getPixel(1, 3));
	}
}
