/*
 * Draws a circular ring split into red, green and blue thirds and turns a drag on it into a
 * per-channel boost, sent to the listener when the finger lifts. Each third keeps its own pointer
 * angle, clamped inside that third. onTouch picks the third from the press or drag angle, updates
 * that third's angle, and on release converts the angle into a boost of roughly 0 to 2. onMeasure
 * sets the square size and the centre. onDraw paints the ring, the active channel's pointer and
 * the help overlay, and records the help icon's hit box that onTouch tests.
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

public class ColorBoostPicker extends View {

	public interface OnChannelBoostChangedListener {
		void channelBoostChanged(int channel, float boost);
	}

	private OnChannelBoostChangedListener mListener;
	private Paint mPaint;
	private Paint mIndicatorPaint;
	private final int[] mColors;
	private static final float PI = 3.1415926f;
	private final static int COLOR_SELECTION_WIDTH = 80;

	private static int CENTER_X = 200;
	private static int CENTER_Y = 200;
	private int WINDOW_WIDTH = 0;
	private int WINDOW_HEIGHT = 0;

	private float mRed;
	private float mGreen;
	private float mBlue;

	private float mAngle = 0.0f;
	private boolean mHelp = false;
	private RectF helpRect = new RectF();

	/**
	 * The third being edited: 0 red, 1 green, 2 blue, or -1 before any press or drag lands in the
	 * ring.
	 */
	int mTouchSector = -1;

	ColorBoostPicker(Context c, OnChannelBoostChangedListener l) {
		super(c);
		mListener = l;

		// Seven evenly spaced stops put pure red, green and blue at 60, 180 and 300 degrees, the
		// middle of each 120-degree third, with black or white at the edges of each third.
		mColors = new int[] { 0xFF000000, 0xFFFF0000, 0xFFFFFFFF,
				0xFF00FF00, 0xFF000000, 0xFF0000FF, 0xFFFFFFFF };

		// Angles in degrees, each starting one degree inside its own third (red 0-120, green
		// 120-240, blue 240-360), so each starting value gives a boost of 1/60.
		mRed = 119.0f;

		mGreen = 121.0f;

		mBlue = 359.0f;

		Shader s = new SweepGradient(0, 0, mColors, null);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(COLOR_SELECTION_WIDTH);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.STROKE);
		mIndicatorPaint.setStrokeWidth(8);
		mIndicatorPaint.setColor(Color.BLUE);

		GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

		OnTouchListener gestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// As in the brightness picker, the detector sees each event first, and onTouch
				// runs only when the detector does not consume it.
				if (!gestureDetector.onTouchEvent(event)) {
					return ColorBoostPicker.this.onTouch(v, event);
				}
				return false;
			}
		};
		this.setOnTouchListener(gestureListener);
	}

	private boolean checkInBound(RectF rect, PointF pnt) {
		return (pnt.x > rect.left && pnt.x < rect.right && pnt.y > rect.top && pnt.y < rect.bottom);
	}

	protected boolean onTouch(View v, MotionEvent event) {
		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;

		int distanceFromCenter = (int) Math.sqrt(x * x + y * y);
		boolean inColorRing = distanceFromCenter < CENTER_X
				&& distanceFromCenter > CENTER_X
						- COLOR_SELECTION_WIDTH;

		// Radians from -pi to pi, clockwise from the right in screen coordinates.
		float angle = (float) Math.atan2(y, x);
		mAngle = angle;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (checkInBound(helpRect, new PointF(event.getX(), event.getY()))) {
				mHelp = !mHelp;
				invalidate();
			} else if (inColorRing) {
				float fangle = radianToDegree(angle);
				// Exact boundary angles such as 0, 120 and 240 fall through to the blue third.
				if (fangle > 0.0f && fangle < 120.0f) {
					mTouchSector = 0;
				} else if (fangle > 120.0f && fangle < 240.0f) {
					mTouchSector = 1;
				} else {
					mTouchSector = 2;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Inside the ring the third is picked again, so dragging across a boundary switches
			// channel; outside the ring the last third stays and its angle is clamped below.
			if (inColorRing) {
				mAngle = angle;
				float fangle = radianToDegree(angle);
				if (fangle > 0.0f && fangle < 120.0f) {
					mTouchSector = 0;
				} else if (fangle > 120.0f && fangle < 240.0f) {
					mTouchSector = 1;
				} else {
					mTouchSector = 2;
				}
			}

			switch (mTouchSector) {
			case 0:
				// Red clamp: angles above 120 up to 240 become 119, and angles above 240 become 1.
				mRed = radianToDegree(angle);
				if (mRed < 0 || mRed > 240.0f) {
					mRed = 1.0f;
				} else if (mRed > 120.0f) {
					mRed = 119.0f;
				}
				break;
			case 1:
				mGreen = radianToDegree(angle);
				if (mGreen > 240.0f) {
					mGreen = 239.0f;
				} else if (mGreen < 120.0f) {
					mGreen = 121.0f;
				}
				break;
			case 2:
				// Degrees never reach 360, so angles under 120 become 359 and those from 120 to
				// below 240 become 241.
				mBlue = radianToDegree(angle);
				if (mBlue > 360.0f || mBlue < 120.0f) {
					mBlue = 359.0f;

				} else if (mBlue < 240.0f) {
					mBlue = 241.0f;
				}
				break;
			}

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A release on the help icon keeps the stored values.
			switch (checkInBound(helpRect, new PointF(event.getX(), event.getY())) ? -1 : mTouchSector) {
			case 0:
				mRed = radianToDegree(angle);
				if (mRed < 0 || mRed > 240.0f) {
					mRed = 1.0f;
				} else if (mRed > 120.0f) {
					mRed = 119.0f;
				}
				break;
			case 1:
				mGreen = radianToDegree(angle);
				if (mGreen > 240.0f) {
					mGreen = 239.0f;
				} else if (mGreen < 120.0f) {
					mGreen = 121.0f;
				}
				break;
			case 2:
				mBlue = radianToDegree(angle);
				if (mBlue > 360.0f || mBlue < 120.0f) {
					mBlue = 359.0f;

				} else if (mBlue < 240.0f) {
					mBlue = 241.0f;
				}
				break;
			}

			// The boost is 1 at the channel's pure colour: red (120 - angle)/60, so 60 gives 1 and
			// 119 about 0.017; green (angle - 120)/60; blue (360 - angle)/60, so 300 gives 1 and
			// 241 about 1.98.
			float boost = 0.0f;
			switch (mTouchSector) {
			case 0:
				boost = (120.0f - mRed) / 60.0f;
				break;
			case 1:
				boost = (mGreen - 120.0f) / 60.0f;
				break;
			case 2:
				boost = (120.0f - (mBlue - 240.0f)) / 60.0f;
				break;
			}
			// The channel is the sector plus one (1 red to 3 blue); with no sector yet it sends
			// channel 0 and boost 0, and a release on the help icon still reports the current
			// third's stored value.
			mListener.channelBoostChanged(mTouchSector + 1, boost);

			invalidate();
			break;
		}

		return true;
	}

	private float radianToDegree(float radian) {
		// Maps atan2's -180 to 180 degrees onto 0 to below 360, for example -30 to 330, which the
		// sector tests depend on.
		float degree = (float) Math.toDegrees(radian);
		if (degree < 0.0f) {
			degree += 360.0f;
		}
		return degree;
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
		float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;

		canvas.drawColor(Color.TRANSPARENT);

		canvas.translate(CENTER_X, CENTER_X);

		RectF oval = new RectF(-r, -r, r, r);
		canvas.drawOval(oval, mPaint);

		Bitmap helpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_about);

		float angle = 0.0f;
		// With no sector chosen the pointer stays at 0 degrees, pointing right, in the paint's
		// last colour.
		switch (mTouchSector) {
		case 0:
			mIndicatorPaint.setColor(Color.RED);
			angle = mRed;
			break;
		case 1:
			mIndicatorPaint.setColor(Color.GREEN);
			angle = mGreen;
			break;
		case 2:
			mIndicatorPaint.setColor(Color.BLUE);			
			angle = mBlue;
			break;
		}
		// cos and sin of the stored degrees at radius CENTER_X reach the ring's outer edge,
		// turning clockwise the same way atan2 measured.
		canvas.drawLine(0, 0, (float) Math.cos(Math.toRadians(angle)) * CENTER_X, 
				(float) Math.sin(Math.toRadians(angle)) * CENTER_X, mIndicatorPaint);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(30);
		paint.setColor(Color.WHITE);

		// Kept in untranslated view coordinates because onTouch compares raw event positions.
		helpRect.left = CENTER_X * 2 - helpBitmap.getWidth();
		helpRect.right = CENTER_X * 2;
		helpRect.top = 0;
		helpRect.bottom = helpBitmap.getHeight();

		Rect rect = new Rect();
		if (mHelp) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(35);
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);

			// The help image fills the whole square around the centre.
			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.help_colorize),
					null, new Rect(-CENTER_X, -CENTER_Y, CENTER_X, CENTER_Y), null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The smaller of the half width and half height becomes both centre coordinates, making
		// the view square.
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		WINDOW_WIDTH = w;
		WINDOW_HEIGHT = h;
	}
}
