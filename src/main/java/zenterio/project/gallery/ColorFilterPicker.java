/*
 * Draws a square view with a colored ring and four indicator lines, and turns touches on the ring
 * into four channel values reported to a listener. The view's touch listener passes each event
 * through a gesture detector and then into onTouch. On press, onTouch picks one of four
 * quarter-circle sectors; while dragging it moves that sector's angle; on release it clamps the
 * angle and reports red, green, blue and depth. onMeasure fixes the shared center, and onDraw
 * paints from the stored angles and also recomputes the help icon rectangle that later touches are
 * tested against.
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

public class ColorFilterPicker extends View {
	/**
	 * Receives three color factors, each between 0 and 2, and a depth between 0 and 254, once per
	 * finger release.
	 */
	public interface OnChannelChangedListener {
		void channelChanged(float red, float green, float blue, int depth);
	}

	private OnChannelChangedListener mListener;
	private final int[] mColors;
	private Paint mPaint;
	private Paint mIndicatorPaint;

	/**
	 * Angles in degrees, running clockwise from the positive x axis because screen y grows
	 * downward; each channel keeps to its own quarter: red 0 to 90, green 90 to 180, blue 180 to
	 * 270, depth 270 to 360.
	 */
	private float mRed, mBlue, mGreen, mDepth;

	/**
	 * Static, so every instance shares one center; onMeasure overwrites both with half the smaller
	 * measured side, which is also the ring's outer radius.
	 */
	private static int CENTER_X = 200;
	private static int CENTER_Y = 200;
	/**
	 * A touch counts as on the ring when its distance from the center lies strictly between
	 * CENTER_X minus this width and CENTER_X.
	 */
	private final static int COLOR_SELECTION_WIDTH = 80;// color selection width
	private final static float PI = 3.1415926f;

	private int WINDOW_WIDTH = 0;
	private int WINDOW_HEIGHT = 0;
	
	private boolean mHelp = false;

	// current radian relate center
	private float mAngle = 0;
	// touched sector
	int mTouchSector = -1;

	/**
	 * Filled in by onDraw; until the first draw it is all zero, and checkInBound then rejects
	 * every point.
	 */
	private RectF helpRect = new RectF();

	ColorFilterPicker(Context c, OnChannelChangedListener l, int color) {
		super(c);
		mListener = l;

		// SweepGradient spreads these nine stops evenly, one every 45 degrees clockwise from three
		// o'clock, so red sits at 45, green at 135, blue at 225 and gray at 315, the middle of
		// each channel's quarter.
		mColors = new int[] { 0xFF000000, // Black
				0xFFFF0000, // Red
				0xFFFFFFFF, // white
				0xFF00FF00, // Green
				0xFF000000, // Black
				0xFF0000FF, // Blue
				0xFFFFFFFF, // White
				0xFF808080, // Gray
				0xFF000000 // Black

		};

		// One degree inside each quarter's edge; reported as is, these give factors of about 0.02
		// each and a depth of (1 / 90) * 255 = 2.83, truncated to 2.
		mRed = 89.0f;
		mGreen = 91.0f;
		mBlue = 269.0f;
		mDepth = 271.0f;

		// Centered at the origin because onDraw translates the canvas to the view center before
		// drawing the ring.
		Shader s = new SweepGradient(0, 0, mColors, null);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(COLOR_SELECTION_WIDTH);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.STROKE);
		mIndicatorPaint.setStrokeWidth(8);
		mIndicatorPaint.setColor(0XFFFFFF00);

		final GestureDetector gestureDetector = new GestureDetector(
				new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports an event as handled, the picker's own onTouch is
				// skipped and false is returned; otherwise onTouch takes the event.
				if (gestureDetector.onTouchEvent(event))
					return false;
				else
					return ColorFilterPicker.this.onTouch(v, event);
			}
		};

		this.setOnTouchListener(gestureListener);
	}
	
	/**
	 * The strict comparisons exclude the edges, so a point on the border, or any point against an
	 * empty rectangle, is out of bound.
	 */
	private boolean checkInBound(RectF rect, PointF point)
	{
		boolean bInBound = false;
		if(point.x > rect.left && point.x<rect.right && point.y>rect.top && point.y < rect.bottom )
		{
			bInBound = true;
		}
		
		return bInBound;
	}

	protected boolean onTouch(View v, MotionEvent event) {

		// Offsets from the center; with y growing downward, atan2 then measures angles clockwise.
		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;

		int distanceFromCenter = (int) Math.sqrt(x * x + y * y);
		// With CENTER_X 200, truncated distances 121 to 199 count as on the ring.
		boolean inPaint = ((distanceFromCenter < CENTER_X) && (distanceFromCenter > (CENTER_X - COLOR_SELECTION_WIDTH)));
		float angle = (float) Math.atan2(y, x);

		this.mAngle = angle;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// helpRect is in untranslated view coordinates, so the raw event position is compared.
			// A help tap leaves mTouchSector as it was, and its release below changes no value.
			if(checkInBound(helpRect, new PointF(event.getX(), event.getY())))
			{
				mHelp = !mHelp;		
				invalidate();
				break;
			}
			
			// / calculate the touched area
			float fDegree = radianToDegree(angle);

			// Exact multiples of 90 and every angle from 270 up to 360 fall through to sector 3,
			// so a press at 300 degrees, or straight right at 0, picks depth.
			if (fDegree > 0 && fDegree < 90) {
				mTouchSector = 0;
				break;
			}
			if (fDegree > 90 && fDegree < 180) {
				mTouchSector = 1;
				break;
			}
			if (fDegree > 180 && fDegree < 270) {
				mTouchSector = 2;
				break;
			}

			mTouchSector = 3;

			break;

		case MotionEvent.ACTION_MOVE:
			// only change when touch in paint
			if (inPaint) {
				this.mAngle = angle;
			}

			// calculate the degree needed
			switch (mTouchSector) {
			case 0: {
				// Red maps angles past 270 to 1 and angles from 90 to 270 to 89, so a drag at 300
				// pins red at 1 and a drag at 200 pins it at 89.
				mRed = radianToDegree(angle);
				if (mRed < 0 || mRed > 270) {
					mRed = 1.0f;
				} else if (mRed > 90) {
					mRed = 89.0f;
				}
				break;
			}

			case 1: {
				// Green and blue clamp to their nearer edge, one degree inside: green at 200 gives
				// 179 and at 30 gives 91.
				mGreen = radianToDegree(angle);
				if (mGreen > 180) {
					mGreen = 179.0f;
				} else if (mGreen < 90) {
					mGreen = 91.0f;
				}

				break;
			}

			case 2: {
				mBlue = radianToDegree(angle);
				if (mBlue > 270) {
					mBlue = 269.0f;
				} else if (mBlue < 180) {
					mBlue = 181.0f;
				}

				break;
			}

			case 3: {
				// Depth maps angles below 90 to 359 and angles from 90 to 270 to 271, so 45 gives
				// 359 and 200 gives 271.
				mDepth = radianToDegree(angle);
				if (mDepth > 360 || mDepth < 90) {
					mDepth = 359.f;
				} else if (mDepth < 270) {
					mDepth = 271.f;
				}

				break;
			}

			}

			invalidate();
			break;

		case MotionEvent.ACTION_UP:

			// calculate the degree needed; a release on the help icon keeps the stored values
			switch (checkInBound(helpRect, new PointF(event.getX(), event.getY())) ? -1 : mTouchSector) {
			case 0: {
				mRed = radianToDegree(angle);
				if (mRed < 0 || mRed > 270) {
					mRed = 1.f;
				} else if (mRed > 90) {
					mRed = 89.f;
				}

				break;
			}

			case 1: {
				mGreen = radianToDegree(angle);
				if (mGreen > 180) {
					mGreen = 179.f;
				} else if (mGreen < 90) {
					mGreen = 91.f;
				}

				break;
			}

			case 2: {
				mBlue = radianToDegree(angle);
				if (mBlue > 270) {
					mBlue = 269.f;
				} else if (mBlue < 180) {
					mBlue = 181.f;
				}

				break;
			}

			case 3: {
				mDepth = radianToDegree(angle);
				if (mDepth > 360 || mDepth < 90) {
					mDepth = 359.f;
				} else if (mDepth < 270) {
					mDepth = 271.f;
				}

				break;
			}
			}

			// Maps the depth quarter onto 0 to 255 and truncates: mDepth 315 gives 45 / 90 * 255 =
			// 127.5, reported as 127.
			float depth = (mDepth - 270) / 90 * 255;

			// Each factor is the angle's distance from one end of its quarter divided by 45, so
			// red 45, green 135 and blue 225 each give 1; red and blue grow toward their quarter's
			// start, green toward its end. The call runs on every release, help icon included.
			mListener.channelChanged(((90.0f - mRed) / 45.0f),
					((mGreen - 90.0f) / 45.0f),
					((90.0f - (mBlue - 180.0f)) / 45), (int) depth);
			invalidate();
			break;
		}

		return true;
	}

	/**
	 * Maps the atan2 range of -180 to 180 onto 0 to 360; straight up on screen is -90, which
	 * becomes 270.
	 */
	private float radianToDegree(float radian) {
		// / transform radian to degree, note : the range
		float degree = (float) Math.toDegrees(radian);
		// / theta > 0, (0~180)
		// / theta < 0, (0~ -180 => 180~360)
		if (degree < 0) {
			degree += 360;
		}
		return degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centered on the path, so a radius of CENTER_X minus half the width puts
		// the ring's outer edge on the view border, for example 200 - 40 = 160.
		float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
		canvas.drawColor(Color.TRANSPARENT);

		// Uses CENTER_X for both axes, relying on onMeasure having set CENTER_Y equal to it.
		canvas.translate(CENTER_X, CENTER_X);
		canvas.drawOval(new RectF(-r, -r, r, r), mPaint);

		Bitmap colorizeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.menu_icon_about);

		// In translated coordinates, CENTER_X minus the icon width and -CENTER_Y place the icon in
		// the view's top-right corner.
		canvas.drawBitmap(colorizeBitmap, CENTER_X - colorizeBitmap.getWidth(),
				-CENTER_Y, null);
		// draw color indicator

		mIndicatorPaint.setColor(Color.BLACK);
		// Each indicator runs from the center to the ring's outer edge; depth is drawn first, so
		// the color lines lie over it.
		canvas.drawLine(0, 0, (float) Math.cos(Math.toRadians(mDepth)) * CENTER_X,
				(float) Math.sin(Math.toRadians(mDepth)) * CENTER_X,
				mIndicatorPaint);

		mIndicatorPaint.setColor(Color.RED);
		canvas.drawLine(0, 0, (float) Math.cos(Math.toRadians(mRed)) * CENTER_X,
				(float) Math.sin(Math.toRadians(mRed)) * CENTER_X,
				mIndicatorPaint);

		mIndicatorPaint.setColor(Color.GREEN);
		canvas.drawLine(0, 0, (float) Math.cos(Math.toRadians(mGreen)) * CENTER_X,
				(float) Math.sin(Math.toRadians(mGreen)) * CENTER_X,
				mIndicatorPaint);

		mIndicatorPaint.setColor(Color.BLUE);
		canvas.drawLine(0, 0, (float) Math.cos(Math.toRadians(mBlue)) * CENTER_X,
				(float) Math.sin(Math.toRadians(mBlue)) * CENTER_X,
				mIndicatorPaint);

		// The same corner as the icon, but in untranslated view coordinates to match raw touch
		// positions.
		helpRect.left = CENTER_X * 2 - colorizeBitmap.getWidth();
		helpRect.right = CENTER_X * 2;
		helpRect.top = 0;
		helpRect.bottom = colorizeBitmap.getHeight();
			
		Paint pTextPaint = new Paint();
		Rect helpBound = new Rect();
		if(mHelp)
		{
			pTextPaint.setTextAlign(Paint.Align.LEFT);
			pTextPaint.setTextSize(35);
			pTextPaint.setFakeBoldText(true);
			pTextPaint.setAntiAlias(true); 
						
			Bitmap helpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help_colorize);
			// Scales the help image over the whole square, covering the ring and indicators.
			canvas.drawBitmap(helpBitmap, null, new Rect(-CENTER_X, -CENTER_Y, CENTER_X, CENTER_Y), null);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square of the smaller side: specs of 600 by 400 give a center of 200 and a 400
		// by 400 view, for every instance.
		CENTER_X = getMeasure(widthMeasureSpec) / 2;
		CENTER_Y = getMeasure(heightMeasureSpec) / 2;

		CENTER_X = Math.min(CENTER_X, CENTER_Y);
		CENTER_Y = CENTER_X;

		setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
	}

	// get the measure
	private int getMeasure(int measureSpec) {
		// Every mode returns specSize; under UNSPECIFIED that hint may be 0, which gives a 0 by 0
		// view.
		int newSize = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)// match_parent
		{
			// fill_parent mode, MATCH
			newSize = specSize;
		} else {
			newSize = specSize;
			if (specMode == MeasureSpec.AT_MOST) {
				// wrap_content mode, unknown value need to be caculated
				newSize = Math.min(newSize, specSize);
			}
			// wrap_concent mode+unspecific value =specsize
		}
		return newSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		WINDOW_WIDTH = w;
		WINDOW_HEIGHT = h;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		// click
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			float x = e.getX() - CENTER_X;
			float y = e.getY() - CENTER_Y;

			int tap = (int) Math.sqrt(x * x + y * y);

			if (tap < (CENTER_X - COLOR_SELECTION_WIDTH)) {

			}

			// Returning false leaves the tap unhandled.
			return false;
		}
	}
}
