/*
 * Draws a square view with a circular black-to-white sweep ring and a yellow pointer, and turns a
 * drag that starts on the ring into a brightness level from 0 to 255, sent to the listener when
 * the finger lifts. onMeasure fixes the square size and the centre. onDraw paints the ring, the
 * pointer and a help icon, and records the icon's hit box. onTouch reads that box and the centre
 * to either toggle the help overlay or track the pointer angle. Touches reach onTouch only after a
 * GestureDetector has declined them.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BrightnessPicker extends View {

	public interface OnBrightnessChangedListener {
		void brightnessChanged(int brightness);
	}

	private OnBrightnessChangedListener mListener;
	private Paint mPaint;
	private Paint mIndicatorPaint;
	/**
	 * Two gradient stops, so the sweep runs from black at angle 0 through grey to white just
	 * before the full turn.
	 */
	private final int[] mColors;
	private int mBrightness;
	private static final float PI = 3.1415926f;
	private final static int COLOR_SELECTION_WIDTH = 80;

	/**
	 * Half the side of the square view, written by onMeasure and used both as the centre and as
	 * the outer ring radius; onMeasure always sets CENTER_Y equal to it.
	 */
	private static int CENTER_X = 200;
	private static int CENTER_Y = 200;
	private int WINDOW_WIDTH = 0;
	private int WINDOW_HEIGHT = 0;

	/**
	 * Pointer direction in degrees, 0 to below 360, measured clockwise from the right because
	 * screen y grows downward.
	 */
	private float mAngle = 0.0f;
	/**
	 * True only between a press inside the ring and the next release; it gates both pointer moves
	 * and the listener call.
	 */
	private boolean mTracking = false;
	private boolean mHelp = false;
	/**
	 * Help icon hit box in view coordinates, filled by onDraw; before the first draw it is empty,
	 * so no press can fall inside it.
	 */
	private RectF helpRect = new RectF();

	BrightnessPicker(Context c, OnBrightnessChangedListener l, int brightness) {
		super(c);
		mListener = l;

		mColors = new int[] {
			0xFF000000, 0xFFFFFFFF,
		};

		mBrightness = brightness;

		Shader s = new SweepGradient(0, 0, mColors, null);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(COLOR_SELECTION_WIDTH);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.STROKE);
		mIndicatorPaint.setStrokeWidth(8);
		mIndicatorPaint.setColor(0xFFFFFF00);

		GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

		OnTouchListener gestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each event first; only an event it does not consume reaches
				// onTouch, and a consumed one returns false.
				if (!gestureDetector.onTouchEvent(event)) {
					return BrightnessPicker.this.onTouch(v, event);
				}
				return false;
			}
		};

		this.setOnTouchListener(gestureListener);
	}

	private boolean checkInBound(RectF rect, PointF pnt) {
		// Strict comparisons, so a point exactly on the box edge counts as outside.
		return (pnt.x > rect.left && pnt.x < rect.right && pnt.y > rect.top && pnt.y < rect.bottom);
	}
	
	private float radianToDegree(float radian) {
		float degree = (float) Math.toDegrees(radian);
		// atan2 yields -180 to 180 degrees; adding 360 to negatives maps, for example, -90
		// (straight up) to 270.
		if (degree < 0.0f) {
			degree += 360.0f;
		}
		return degree;
	}

	protected boolean onTouch(View v, MotionEvent event) {
		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;
		int distanceFromCenter = (int) Math.sqrt(x * x + y * y);
		// The ring spans radius CENTER_X - 80 to CENTER_X, matching the stroke drawn in onDraw;
		// both bounds are exclusive and the distance is truncated to an int first.
		boolean inColorRing = distanceFromCenter < CENTER_X 
				&& distanceFromCenter > CENTER_X - COLOR_SELECTION_WIDTH;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The help icon is tested before the ring, so a press inside the icon only toggles the
			// overlay.
			if (checkInBound(helpRect, new PointF(event.getX(), event.getY()))) {
				mHelp = !mHelp ? true : false;

				invalidate();
			} else if (inColorRing) {
				mTracking = true;
				mAngle = radianToDegree((float)Math.atan2(y, x));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				mAngle = radianToDegree((float)Math.atan2(y, x));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release angle as a fraction of a full turn, 0 to below 1, taken from where the
			// finger lifts even if that is outside the ring; straight below the centre gives
			// (pi/2)/(2pi) = 0.25.
			float unit = (float) Math.atan2(y, x) / (2 * PI);
			if (unit < 0) {
				unit += 1;
			}

			if (mTracking) {
				// With the two stops this is round(unit * 255), so 0.25 gives round(63.75) = 64;
				// the listener is called on every tracked release, so it must be set.
				mBrightness = interpBrightness(mColors, unit);
				mListener.brightnessChanged(mBrightness);
				invalidate();
			}
			mTracking = false;
			break;
		}

		return true;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			float x = e.getX() - CENTER_X;
			float y = e.getY() - CENTER_Y;
			boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_X
					- COLOR_SELECTION_WIDTH;

			if (inCenter) {
				return false;
			}
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius to the middle of the stroke, so the 80-pixel band ends exactly at the view edge:
		// for CENTER_X 150 it is 110, covering 70 to 150.
		float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;

		canvas.drawColor(Color.TRANSPARENT);

		// Moves the origin to the centre so the gradient, built around (0,0), sweeps around it;
		// using CENTER_X for both offsets works because onMeasure makes CENTER_Y equal.
		canvas.translate(CENTER_X, CENTER_X);

		RectF oval = new RectF(-r, -r, r, r);
		canvas.drawOval(oval, mPaint);

		Bitmap helpBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.menu_icon_about);
		// In translated coordinates, x = CENTER_X minus the width and y = -CENTER_Y place the icon
		// in the top-right corner, the same box that helpRect records below.
		canvas.drawBitmap(helpBitmap, CENTER_X - helpBitmap.getWidth(), -CENTER_Y, null);

		/* the indicator */
		float tx = (float) Math.cos(Math.toRadians(mAngle)) * CENTER_X;
		float ty = (float) Math.sin(Math.toRadians(mAngle)) * CENTER_X;
		canvas.drawLine(0, 0, tx, ty, mIndicatorPaint);

		// Kept in untranslated view coordinates because onTouch compares raw event positions.
		helpRect.left = CENTER_X * 2 - helpBitmap.getWidth();
		helpRect.right = CENTER_X * 2;
		helpRect.top = 0;
		helpRect.bottom = helpBitmap.getHeight();

		if (mHelp) {
			Paint paint = new Paint();
			Rect rect = new Rect();
			
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(35);
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);
			
			Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.gamma_picker_help);
			// The help image fills the upper half of the circle's square.
			canvas.drawBitmap(bmap, null, new Rect(-CENTER_X, -CENTER_Y,
					CENTER_X, 0), null);
			
			paint.setTextSize(25.0f);
			paint.getTextBounds(this.getContext().getString(R.string.string_gamma_picker_value), 
					0, this.getContext().getString(R.string.string_gamma_picker_value).length(), rect);

			paint.setColor(Color.BLACK);
			int width = rect.right - rect.left;
			int height = Math.abs(rect.bottom - rect.top);

			// Centred horizontally in the top band of the ring; the orange pass below is offset 3
			// pixels right and up over this black one, so the black shows as a shadow.
			canvas.drawText(this.getContext().getString(R.string.string_gamma_picker_value), 
					-width/2, -CENTER_Y + mPaint.getStrokeWidth()/2.0f + height/2, paint);
			
			paint.setColor(0xFFFFA81E);
			canvas.drawText(this.getContext().getString(R.string.string_gamma_picker_value), 
					-width/2+3, -CENTER_Y + mPaint.getStrokeWidth()/2.0f + height/2-3, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: halves of 250 and 150 from a 500x300 spec give CENTER_X = CENTER_Y = 150 and a
		// 300x300 view; an odd size loses a pixel to integer division.
		CENTER_X = getMeasure(widthMeasureSpec) / 2;
		CENTER_Y = getMeasure(heightMeasureSpec) / 2;
		CENTER_X = Math.min(CENTER_X, CENTER_Y);
		CENTER_Y = CENTER_X;
		setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
	}

	private int getMeasure(int measure) {
		int result = 0;
		int specModel = MeasureSpec.getMode(measure);
		int specSize = MeasureSpec.getSize(measure);
		// Every mode, UNSPECIFIED included, returns the spec size.
		if (specModel == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = specSize;
			if (specModel == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}

		}
		return result;
	}

	private int floatToByte(float x) {
		return java.lang.Math.round(x);
	}

	private int pinToByte(int n) {
		if (n < 0) {
			n = 0;
		} else if (n > 255) {
			n = 255;
		}
		return n;
	}

	/**
	 * Linear step from s toward d by fraction p; Math.round rounds halves up, so 127.5 becomes
	 * 128.
	 */
	private int ave(int s, int d, float p) {
		return s + java.lang.Math.round(p * (d - s));
	}

	/**
	 * Only the red channel is read as the level, which equals every channel for the black and
	 * white stops; fractions at or past either end return that end's stop.
	 */
	private int interpBrightness(final int[] colors, float unit) {
		if (unit <= 0) {
			return Color.red(colors[0]);
		}
		if (unit >= 1) {
			return Color.red(colors[colors.length - 1]);
		}

		// Splits the scaled fraction into a stop index and a remainder: with two stops and unit
		// 0.5, i = 0, p = 0.5, and the result is round(0.5 * 255) = 128.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i + 1];
		return ave(Color.red(c0), Color.red(c1), p);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		WINDOW_WIDTH = w;
		WINDOW_HEIGHT = h;
	}
}
