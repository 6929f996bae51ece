package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Square hue ring with rows below it. The ring picks a hue, the shade row runs from black through
 * that hue to white, and both report the colour at once. The size row (shown only with a size
 * listener) picks the stroke size and reports it on release; a tap in the centre reports the
 * current size as a confirm. The rainbow row (shown only with a rainbow listener) toggles the
 * rainbow pen. Angles are in screen coordinates with y pointing down, so 90 degrees is straight
 * down.
 */
public class ColorPicker extends View {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public interface OnSizeChangedListener {
		void sizeChanged(int size);
	}

	public interface OnRainbowColorSelectedListener {
		void rainbowColorSelected(boolean bRainbow);
	}

	private static final int[] HUE_COLORS = { 0xFFFF0000, 0xFFFF00FF,
			0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
	private static final float PI = 3.1415926f;
	private static final int MIN_SIZE = 1;
	private static final int MAX_SIZE = 60;
	private static final int DEFAULT_RADIUS = 200;

	private static final int TRACK_NONE = 0;
	private static final int TRACK_RING = 1;
	private static final int TRACK_CENTER = 2;
	private static final int TRACK_SHADE = 3;
	private static final int TRACK_SIZE = 4;
	private static final int TRACK_RAINBOW = 5;

	private OnColorChangedListener mColorListener;
	private OnSizeChangedListener mSizeListener;
	private OnRainbowColorSelectedListener mRainbowListener;

	private int mColor;
	private int mHueColor;
	/** Position on the shade row: 0 black, 0.5 the pure hue, 1 white. */
	private float mShade;
	private float mAngle;
	private int mSize;
	private boolean mRainbow;

	/** Half the ring square's side; the rows below are a third of it high. */
	private int mRadius = DEFAULT_RADIUS;
	private int mRingWidth = DEFAULT_RADIUS * 2 / 5;
	private int mRowHeight = DEFAULT_RADIUS / 3;
	private int mTracking = TRACK_NONE;

	private Paint mRingPaint;
	private Paint mPaint;
	private Paint mIndicatorPaint;

	public ColorPicker(Context c, OnColorChangedListener colorListener,
			OnSizeChangedListener sizeListener,
			OnRainbowColorSelectedListener rainbowListener, int color, int size,
			boolean rainbow) {
		super(c);
		mColorListener = colorListener;
		mSizeListener = sizeListener;
		mRainbowListener = rainbowListener;
		mSize = Math.max(MIN_SIZE, Math.min(size, MAX_SIZE));
		mRainbow = rainbow;

		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setShader(new SweepGradient(0, 0, HUE_COLORS, null));
		mRingPaint.setStyle(Paint.Style.STROKE);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.STROKE);
		mIndicatorPaint.setStrokeWidth(4);
		mIndicatorPaint.setColor(0xFFFFFF00);

		setColor(color);
	}

	/**
	 * Moves the ring and the shade row to the colour without telling the listener. The hue and
	 * shade come from HSV, which inverts the shade row exactly for colours the row can make.
	 */
	public void setColor(int color) {
		mColor = color;
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHueColor = Color.HSVToColor(new float[] { hsv[0], 1.0f, 1.0f });
		mAngle = (360.0f - hsv[0]) % 360.0f;
		mShade = hsv[2] < 1.0f ? hsv[2] * 0.5f : 0.5f + (1.0f - hsv[1]) * 0.5f;
		invalidate();
	}

	private int rowCount() {
		return 1 + (mSizeListener != null ? 1 : 0) + (mRainbowListener != null ? 1 : 0);
	}

	private float rowTop(int row) {
		return mRadius * 2 + row * mRowHeight;
	}

	private int sizeRow() {
		return mSizeListener != null ? 1 : -1;
	}

	private int rainbowRow() {
		return mRainbowListener != null ? rowCount() - 1 : -1;
	}

	/** Left and right ends of the shade and size rows. */
	private float rowLeft() {
		return mRowHeight / 2.0f;
	}

	private float rowRight() {
		return mRadius * 2 - mRowHeight / 2.0f;
	}

	private float rowUnit(float x) {
		float unit = (x - rowLeft()) / (rowRight() - rowLeft());
		return Math.max(0.0f, Math.min(unit, 1.0f));
	}

	private int regionAt(float x, float y) {
		if (x < 0 || x > mRadius * 2 || y < 0) {
			return TRACK_NONE;
		}
		if (y < mRadius * 2) {
			float dx = x - mRadius;
			float dy = y - mRadius;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			if (distance <= mRadius && distance >= mRadius - mRingWidth) {
				return TRACK_RING;
			}
			if (distance < mRadius - mRingWidth && mSizeListener != null) {
				return TRACK_CENTER;
			}
			return TRACK_NONE;
		}
		int row = (int) ((y - mRadius * 2) / mRowHeight);
		if (row == 0) {
			return TRACK_SHADE;
		} else if (row == sizeRow()) {
			return TRACK_SIZE;
		} else if (row == rainbowRow()) {
			return TRACK_RAINBOW;
		}
		return TRACK_NONE;
	}

	private void pickHue(float x, float y) {
		float angle = (float) Math.atan2(y - mRadius, x - mRadius);
		float unit = angle / (2 * PI);
		if (unit < 0) {
			unit += 1;
		}
		mAngle = unit * 360.0f;
		mHueColor = interpColor(HUE_COLORS, unit);
		mShade = 0.5f;
		mColor = mHueColor;
		reportColor();
	}

	private void pickShade(float x) {
		mShade = rowUnit(x);
		mColor = shadeColor(mShade);
		reportColor();
	}

	private void pickSize(float x) {
		mSize = MIN_SIZE + Math.round(rowUnit(x) * (MAX_SIZE - MIN_SIZE));
		invalidate();
	}

	private void reportColor() {
		if (mColorListener != null) {
			mColorListener.colorChanged(mColor);
		}
		invalidate();
	}

	private void pickTracked(float x, float y) {
		if (mTracking == TRACK_RING) {
			pickHue(x, y);
		} else if (mTracking == TRACK_SHADE) {
			pickShade(x);
		} else if (mTracking == TRACK_SIZE) {
			pickSize(x);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = regionAt(x, y);
			pickTracked(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag keeps changing what it started on, even when the finger leaves that part.
			pickTracked(x, y);
			break;
		case MotionEvent.ACTION_UP:
			int tracking = mTracking;
			mTracking = TRACK_NONE;
			if (tracking == TRACK_SIZE) {
				pickSize(x);
				mSizeListener.sizeChanged(mSize);
			} else if (tracking == TRACK_CENTER && regionAt(x, y) == TRACK_CENTER) {
				mSizeListener.sizeChanged(mSize);
			} else if (tracking == TRACK_RAINBOW && regionAt(x, y) == TRACK_RAINBOW) {
				mRainbow = !mRainbow;
				mRainbowListener.rainbowColorSelected(mRainbow);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = TRACK_NONE;
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = mRadius - mRingWidth * 0.5f;
		float inner = mRadius - mRingWidth;

		canvas.save();
		canvas.translate(mRadius, mRadius);
		mRingPaint.setStrokeWidth(mRingWidth);
		canvas.drawOval(new RectF(-r, -r, r, r), mRingPaint);

		// The centre shows the colour, or the rainbow when the rainbow pen is on.
		mPaint.setStyle(Paint.Style.FILL);
		if (mRainbow && mRainbowListener != null) {
			mPaint.setShader(new SweepGradient(0, 0, HUE_COLORS, null));
		} else {
			mPaint.setShader(null);
			mPaint.setColor(mColor);
		}
		canvas.drawCircle(0, 0, inner * 0.8f, mPaint);
		mPaint.setShader(null);

		float ax = (float) Math.cos(Math.toRadians(mAngle));
		float ay = (float) Math.sin(Math.toRadians(mAngle));
		canvas.drawLine(ax * inner, ay * inner, ax * mRadius, ay * mRadius,
				mIndicatorPaint);
		canvas.restore();

		float left = rowLeft();
		float right = rowRight();
		float pad = mRowHeight / 6.0f;

		// Shade row: black, the hue, white.
		float top = rowTop(0);
		mPaint.setShader(new LinearGradient(left, 0, right, 0, new int[] {
				Color.BLACK, mHueColor, Color.WHITE }, null, Shader.TileMode.CLAMP));
		canvas.drawRect(left, top + pad, right, top + mRowHeight - pad, mPaint);
		mPaint.setShader(null);
		float sx = left + mShade * (right - left);
		canvas.drawLine(sx, top, sx, top + mRowHeight, mIndicatorPaint);

		if (mSizeListener != null) {
			// A wedge growing from the smallest to the largest size, and a dot of the size.
			top = rowTop(sizeRow());
			float middle = top + mRowHeight / 2.0f;
			float half = (mRowHeight / 2.0f - pad) * MIN_SIZE / MAX_SIZE;
			Path wedge = new Path();
			wedge.moveTo(left, middle - half);
			wedge.lineTo(right, top + pad);
			wedge.lineTo(right, top + mRowHeight - pad);
			wedge.lineTo(left, middle + half);
			wedge.close();
			mPaint.setColor(0xFF808080);
			canvas.drawPath(wedge, mPaint);

			float px = left + (float) (mSize - MIN_SIZE) / (MAX_SIZE - MIN_SIZE) * (right - left);
			mPaint.setColor(mColor);
			canvas.drawCircle(px, middle, Math.min(mSize, mRowHeight) / 2.0f + 1, mPaint);
			canvas.drawLine(px, top, px, top + mRowHeight, mIndicatorPaint);
		}

		if (mRainbowListener != null) {
			top = rowTop(rainbowRow());
			RectF box = new RectF(left, top + pad, right, top + mRowHeight - pad);
			mPaint.setShader(new LinearGradient(left, 0, right, 0, HUE_COLORS, null,
					Shader.TileMode.CLAMP));
			canvas.drawRect(box, mPaint);
			mPaint.setShader(null);
			if (mRainbow) {
				canvas.drawRect(box, mIndicatorPaint);
			} else {
				mPaint.setColor(0xB0000000);
				canvas.drawRect(box, mPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ring square plus the rows, each a third of the radius, fitted into the given space.
		int rows = rowCount();
		int width = getMeasure(widthMeasureSpec, DEFAULT_RADIUS * 2);
		int height = getMeasure(heightMeasureSpec, Integer.MAX_VALUE / 2);
		mRadius = Math.min(width / 2, (int) (height / (2 + rows / 3.0f)));
		mRingWidth = mRadius * 2 / 5;
		mRowHeight = mRadius / 3;
		setMeasuredDimension(mRadius * 2, mRadius * 2 + rows * mRowHeight);
	}

	private int getMeasure(int measureSpec, int unspecified) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) {
			return unspecified;
		}
		return MeasureSpec.getSize(measureSpec);
	}

	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	/**
	 * The colour the evenly spaced stops give at unit (0..1). Example: 0.25 lies half way from
	 * magenta to blue and gives 0xFF8000FF.
	 */
	private int interpColor(int[] colors, float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p),
				ave(Color.red(c0), Color.red(c1), p),
				ave(Color.green(c0), Color.green(c1), p),
				ave(Color.blue(c0), Color.blue(c1), p));
	}

	private int shadeColor(float shade) {
		return interpColor(new int[] { Color.BLACK, mHueColor, Color.WHITE }, shade);
	}
}
