package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

/**
 * A square kernel with Factor and Offset: each channel becomes sum(kernel * neighbours) / Factor
 * + Offset, clamped to 0..255. Matrix[row][col] weighs the neighbour at (x + col - 1, y + row - 1).
 */
public class ConvolutionMatrix {
	private static final String TAG = "ConvolutionMatrix";
	private static final int SIZE = 3;

	public double[][] Matrix;
	/** The divisor. A Factor of 0 is taken as 1. */
	public double Factor = 1;
	public double Offset = 0;
	private Context mContext;

	public ConvolutionMatrix(Context context, int size) {
		mContext = context;
		Matrix = new double[size][size];
	}

	public void setAll(double value) {
		for (int row = 0; row < Matrix.length; ++row) {
			for (int col = 0; col < Matrix[row].length; ++col) {
				Matrix[row][col] = value;
			}
		}
	}

	public void applyConfig(double[][] config) {
		for (int row = 0; row < Matrix.length; ++row) {
			for (int col = 0; col < Matrix[row].length; ++col) {
				Matrix[row][col] = config[row][col];
			}
		}
	}

	/**
	 * Filters src with the 3x3 kernel of matrix. Border pixels use the nearest pixel inside the
	 * image for neighbours that fall outside, and alpha is kept from the centre pixel.
	 *
	 * @param bReuse write into src (which must be mutable), otherwise into a copy of src
	 * @param bDemo  filter only the right half (from x = width/2, width/2 columns), the rest is
	 *               left as it was
	 * @param bGray  filter the NTSC gray of each pixel, so the result has R = G = B
	 * @return the filtered bitmap, or null if memory ran out
	 */
	public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix, boolean bReuse, boolean bDemo, boolean bGray) {
		int width = src.getWidth();
		int height = src.getHeight();
		int startX = bDemo ? (width / 2) : 0;
		int outWidth = bDemo ? (width / 2) : width;
		double factor = (matrix.Factor == 0) ? 1 : matrix.Factor;

		Bitmap bmOut;
		if (bReuse) {
			bmOut = src;
		} else {
			// The copy keeps the part outside the filtered area.
			bmOut = new MyBitmap(matrix.mContext).copy(src);
			if (bmOut == null) return null;
		}
		if (outWidth == 0) return bmOut;

		try {
			// Three source rows at a time: rows[0] above, rows[1] current, rows[2] below. Row y of
			// the source is read before row y is written, so writing into src itself is safe.
			int[][] rows = new int[SIZE][width];
			int[] out = new int[outWidth];
			readRow(src, rows[1], 0, bGray);
			System.arraycopy(rows[1], 0, rows[0], 0, width);
			if (height > 1) readRow(src, rows[2], 1, bGray);
			else System.arraycopy(rows[1], 0, rows[2], 0, width);

			for (int y = 0; y < height; ++y) {
				for (int i = 0; i < outWidth; ++i) {
					int x = startX + i;
					double sumR = 0, sumG = 0, sumB = 0;
					for (int col = 0; col < SIZE; ++col) {
						int nx = Math.min(width - 1, Math.max(0, x + col - 1));
						for (int row = 0; row < SIZE; ++row) {
							int pixel = rows[row][nx];
							double weight = matrix.Matrix[row][col];
							sumR += Color.red(pixel) * weight;
							sumG += Color.green(pixel) * weight;
							sumB += Color.blue(pixel) * weight;
						}
					}
					out[i] = Color.argb(Color.alpha(rows[1][x]),
							clamp(sumR / factor + matrix.Offset),
							clamp(sumG / factor + matrix.Offset),
							clamp(sumB / factor + matrix.Offset));
				}
				bmOut.setPixels(out, 0, outWidth, startX, y, outWidth, 1);

				int[] oldest = rows[0];
				rows[0] = rows[1];
				rows[1] = rows[2];
				rows[2] = oldest;
				if (y + 2 < height) readRow(src, rows[2], y + 2, bGray);
				else System.arraycopy(rows[1], 0, rows[2], 0, width);
			}
		} catch (OutOfMemoryError ex) {
			Log.d(TAG, "Fail to allocate w=" + width + ", h=" + height);
			errorDialog(matrix.mContext);
			return null;
		}

		return bmOut;
	}

	private static void readRow(Bitmap src, int[] row, int y, boolean bGray) {
		src.getPixels(row, 0, row.length, 0, y, row.length, 1);
		if (!bGray) return;
		for (int i = 0; i < row.length; ++i) {
			// NTSC standard, as in the sepia filter
			int gray = (int) ((0.3 * Color.red(row[i])) + (0.59 * Color.green(row[i])) + (0.11 * Color.blue(row[i])));
			row[i] = Color.argb(Color.alpha(row[i]), gray, gray, gray);
		}
	}

	private static int clamp(double value) {
		return (value < 0) ? 0 : ((value > 255) ? 255 : (int) value);
	}

	private static void errorDialog(Context context) {
		Toast.makeText(context, context.getString(R.string.string_error_outOfMemory), Toast.LENGTH_LONG).show();
		System.gc();
	}
}
