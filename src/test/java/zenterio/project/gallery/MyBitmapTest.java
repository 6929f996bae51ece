/*
 * Tests MyBitmap, the bitmap helper that wraps Bitmap and BitmapFactory calls. Copies come out
 * mutable and separate from their source. Region and matrix arguments are applied, and decoding
 * reads files and resources with options. A null input gives null and shows the out-of-memory
 * toast. A decode of a missing file also gives null but shows no toast.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBitmapTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final MyBitmap mMyBitmap = new MyBitmap(mContext);

	/** 4x2, left half red, right half blue; immutable. */
	private static Bitmap source() {
		// The array is row-major: each of the two rows reads red, red, blue, blue.
		int r = Color.RED, b = Color.BLUE;
		return Bitmap.createBitmap(new int[] {r, r, b, b, r, r, b, b}, 4, 2, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void copiesAreMutableAndIndependentOfTheSource() {
		Bitmap src = source();
		assertFalse(src.isMutable());
		// Both copy paths must pass the same checks.
		for (Bitmap out : new Bitmap[] {mMyBitmap.createBitmap(src), mMyBitmap.copy(src)}) {
			assertTrue(out.isMutable());
			assertTrue(out.sameAs(src));
			// After green is written into the copy, the source's (0, 0) must still be red.
			out.setPixel(0, 0, Color.GREEN);
			assertEquals(Color.RED, src.getPixel(0, 0));
		}
	}

	@Test
	public void regionAndMatrixAreApplied() {
		Matrix flip = new Matrix();
		// preScale(-1, 1) mirrors across the vertical axis. Column 0 then takes column 3's blue,
		// and column 3 takes column 0's red.
		flip.preScale(-1, 1);
		Bitmap flipped = mMyBitmap.createBitmap(source(), 0, 0, 4, 2, flip);
		assertEquals(Color.BLUE, flipped.getPixel(0, 1));
		assertEquals(Color.RED, flipped.getPixel(3, 1));

		// Starting at x = 2 with width 2 cuts out the right half, so every pixel is blue.
		Bitmap right = mMyBitmap.createBitmap(source(), 2, 0, 2, 2, new Matrix());
		assertEquals(2, right.getWidth());
		assertEquals(Color.BLUE, right.getPixel(0, 0));

		Bitmap blank = mMyBitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
		assertEquals(3, blank.getWidth());
		assertEquals(5, blank.getHeight());
	}

	@Test
	public void decodesFilesWithOptions() throws Exception {
		File file = new File(mContext.getCacheDir(), "img.png");
		Bitmap big = GalleryTestSupport.filled(8, 6, Color.RED);
		GalleryTestSupport.save(big, Bitmap.CompressFormat.PNG, file);
		Bitmap decoded = mMyBitmap.decodeFile(file.getPath());
		assertTrue(decoded.sameAs(big));

		BitmapFactory.Options half = new BitmapFactory.Options();
		half.inSampleSize = 2;
		// inSampleSize 2 halves each side of the 8x6 image, so the width is 4.
		assertEquals(4, mMyBitmap.decodeFile(file.getPath(), half).getWidth());

		// A missing file decodes to null without a toast, unlike the null bitmaps below.
		assertNull(mMyBitmap.decodeFile(new File(mContext.getCacheDir(), "none.png").getPath()));
		assertEquals("a missing file is no memory error", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void decodesResourcesWithOptions() {
		Bitmap icon = mMyBitmap.decodeResource(mContext.getResources(), R.drawable.menu_icon_about);
		assertNotNull(icon);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// With inJustDecodeBounds the decoder returns null but writes the size into outWidth,
		// which must match the full decode.
		bounds.inJustDecodeBounds = true;
		assertNull(mMyBitmap.decodeResource(mContext.getResources(), R.drawable.menu_icon_about, bounds));
		assertEquals(icon.getWidth(), bounds.outWidth);
	}

	@Test
	public void failuresGiveNullAndAMemoryToast() {
		assertNull(mMyBitmap.copy(null));
		assertNull(mMyBitmap.createBitmap((Bitmap) null));
		// Each of the two failed calls shows one toast, and both carry the out-of-memory string.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(mContext.getString(R.string.string_error_outOfMemory), ShadowToast.getTextOfLatestToast());
	}
}
