/*
 * A numeric picker over the range mMin to mMax that draws the same carrier tile and arrow as the
 * font bar. The tile is labelled with the current value, and a float scale lets any range map
 * across the bar. mCurIndex holds the value as an offset from mMin, so getValue adds mMin back and
 * each setter converts before storing. setValue, setMin and setMax clamp the offset, recompute the
 * rectangles and invalidate; setMin and setMax also recompute the scale. Drags move the marker
 * live but report to OnProgressChangedListener only on release, while setValue reports at once.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CustomNumericSeekBar extends View {
	
	public interface OnProgressChangedListener {
		
		public void progressChanged(int value);
		
	}

	/**
	 * Float rectangles let the arrow sit at the fractional positions produced by the float scale.
	 */
	private RectF seekbarRect = new RectF();
	private RectF carrierRect = new RectF();
	
	/**
	 * Pixels per unit of value: (SEEKBAR_WIDTH - 102) / (mMax - mMin). With width 600 and range 0
	 * to 100 that is 396 / 100 = 3.96. mMax must stay above mMin for this to be a finite positive
	 * step.
	 */
	private float pixelPerFont = 0;
	
	private Context mContext = null;
	
	private int SEEKBAR_WIDTH = 400;
	private int SEEKBAR_HEIGHT = 24;
	
	private int FONT_CARRIER_HEIGHT = 80;
	private int FONT_CARRIER_WIDTH = 102;
	private int FONT_CARRIER_CENTER_WIDTH = 80;
	
	private int FONT_SIZE = 45;
	
	private int ARROW_HEIGHT = 32;
	private int ARROW_WIDTH  = 32;
	
	private OnProgressChangedListener mProgressChangedListener;

	/**
	 * Offset of the current value from mMin, from 0 to mMax - mMin once clamped.
	 */
	private int mCurIndex = 0;
	private boolean mTracking = false;

	private int mXOffset = 0;
	
	private int mMin = 0;
	private int mMax = 100;
	
	public CustomNumericSeekBar(Context c, OnProgressChangedListener progressChangeListener, int defaultIndex, int width) {
		
		super(c);
		
		mContext = c;
		mProgressChangedListener = progressChangeListener;
		
		// Taken as given without clamping; mMin is still 0 here, so the offset equals
		// defaultIndex.
		this.mCurIndex = defaultIndex - mMin;
		
		SEEKBAR_WIDTH = width - FONT_CARRIER_WIDTH; 
		
		pixelPerFont = (float)(SEEKBAR_WIDTH - FONT_CARRIER_WIDTH) / ( mMax - mMin );
		 
		mXOffset = 0;
		
		seekbarRect.left = mXOffset;
		seekbarRect.top  = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
		seekbarRect.right = mXOffset + SEEKBAR_WIDTH;
		seekbarRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT + SEEKBAR_HEIGHT;
		
		carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
		carrierRect.top  = FONT_CARRIER_HEIGHT;
		carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
		carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;

	}
	
	public int getValue() {
		
		return mCurIndex + mMin;
		
	}
	
	public void setValue(int value) {
		
		this.mCurIndex = value - mMin;
		
	 	// Clamping is done on the value. For min 10 and max 50, setValue(70) stores offset 40, and
	 	// setValue(5) stores 0, giving value 10.
	 	if ( getValue() > mMax ) {
			
			mCurIndex = mMax - mMin;
		
		}
		else if ( getValue() < mMin ) {
			
			mCurIndex = 0;
			
		}
	 	

	 	carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
		carrierRect.top  = FONT_CARRIER_HEIGHT;
		carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
		carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
		
		// A programmatic set reports the new value immediately, unlike touch moves; a null
		// listener is skipped.
		if (mProgressChangedListener != null)
		    mProgressChangedListener.progressChanged(mCurIndex + mMin);
		
		invalidate();
	 	 	

	 	
	}
	
	/**
	 * Keeps the current value if it is at or above the new minimum, else moves to the minimum.
	 * With value 30, setMin(50) yields 50, while setMin(10) keeps 30 as offset 20.
	 */
	public void setMin(int value) {

		int org = getValue();
		
		if (org < value)
			mCurIndex = 0;
		else
			mCurIndex = org - value;
		
		mMin = value;
		
		// The scale must be recomputed after mMin changes, since the same pixels now span a
		// different range.
		pixelPerFont = (float)(SEEKBAR_WIDTH - FONT_CARRIER_WIDTH) / ( mMax - mMin );
		 
		mXOffset = 0;
		
		seekbarRect.left = mXOffset;
		seekbarRect.top  = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
		seekbarRect.right = mXOffset + SEEKBAR_WIDTH;
		seekbarRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT + SEEKBAR_HEIGHT;

		carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
		carrierRect.top  = FONT_CARRIER_HEIGHT;
		carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
		carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;

	 	 	
		invalidate();
		
	}
	
	/**
	 * Pulls the value down to the new maximum if it exceeds it, else keeps it. With min 0 and
	 * value 80, setMax(50) stores offset 50.
	 */
	public void setMax(int value) {

		int org = getValue();
		
		if (org > value)
			mCurIndex = value - mMin;
		else
			mCurIndex = org - mMin;
		
		mMax = value;
		
		pixelPerFont = (float)(SEEKBAR_WIDTH - FONT_CARRIER_WIDTH) / ( mMax - mMin );
		 
		mXOffset = 0;
		
		seekbarRect.left = mXOffset;
		seekbarRect.top  = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
		seekbarRect.right = mXOffset + SEEKBAR_WIDTH;
		seekbarRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT + SEEKBAR_HEIGHT;

		carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
		carrierRect.top  = FONT_CARRIER_HEIGHT;
		carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
		carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
	 	 	
		invalidate();
		
	}
	
	/**
	 * True only when the point lies strictly inside the rectangle; a point on any edge counts as
	 * outside.
	 */
	private boolean checkInBound(Rect rect, PointF point) {
	
		boolean bFlag = false;
		
		if ( point.x > rect.left && point.x < rect.right ) {
	
			if (point.y > rect.top && point.y < rect.bottom) {
				
				bFlag = true;
               				
			}
			
		}
	
		return bFlag;
	
	}
	
	/**
	 * Builds the same three-part 102 by 80 tile as the font bar, with the value drawn as decimal
	 * text at size 45 in the default typeface.
	 */
	private Bitmap constructNumericCarrier() {
		
		Bitmap out = Bitmap.createBitmap(FONT_CARRIER_WIDTH , FONT_CARRIER_HEIGHT, Config.ARGB_8888 );
		
		Canvas canvas = new Canvas(out);
		
		out.eraseColor(Color.TRANSPARENT);
        
		BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;		
		
        // Draw left part
        int sx = mXOffset;
        int sy = 0;
        
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_grip_left, opt);
        
		Bitmap LeftPart = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_grip_left);
		canvas.drawBitmap(LeftPart, null, new Rect( sx, sy, sx + (FONT_CARRIER_WIDTH - FONT_CARRIER_CENTER_WIDTH) / 2, sy + FONT_CARRIER_HEIGHT), null);

		sx += (FONT_CARRIER_WIDTH - FONT_CARRIER_CENTER_WIDTH) / 2;
		
		// Draw Center				
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_btn_on, opt);
		
		Bitmap CenterPart = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_btn_on);
		canvas.drawBitmap(CenterPart, null, new Rect( sx, sy, sx + FONT_CARRIER_CENTER_WIDTH, sy + FONT_CARRIER_HEIGHT), null);
		
		Paint paint = new Paint();
		Rect bounds = new Rect();
		
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(FONT_SIZE);
		
		paint.setAntiAlias(true);
		// The label is read from getValue at draw time, so it follows mCurIndex and mMin without
		// any cached text.
		String label = new String("" + getValue());
		paint.getTextBounds(label, 0, label.length(), bounds);
		paint.setColor(Color.BLACK);
		int w = bounds.right - bounds.left;
		int h = Math.abs(bounds.bottom - bounds.top);
		canvas.drawText(label, FONT_CARRIER_WIDTH / 2, FONT_CARRIER_HEIGHT / 2 + h / 2 , paint);
        
		sx += FONT_CARRIER_CENTER_WIDTH;
		
		// Draw right part
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_grip_right, opt);
        
		Bitmap RightPart = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_slider_grip_right);
		canvas.drawBitmap(RightPart, null, new Rect( sx, sy, sx + (FONT_CARRIER_WIDTH - FONT_CARRIER_CENTER_WIDTH) / 2, sy + FONT_CARRIER_HEIGHT), null);

		int xx = sx + opt.outWidth;
		
		
		return out;
		
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
	
		// Ignores the parent's specs: width is SEEKBAR_WIDTH and height is 136, stacking the
		// carrier, the arrow band and the strip.
		setMeasuredDimension(SEEKBAR_WIDTH, SEEKBAR_HEIGHT + FONT_CARRIER_HEIGHT +  ARROW_HEIGHT );
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Draw Background
		canvas.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seekbar_background), null, seekbarRect, null);
		
		// Draw value carrier
		canvas.drawBitmap(constructNumericCarrier(), pixelPerFont * ( mCurIndex ), 0, null);    
        // The carrier tile is drawn at the unrounded float position, and the arrow box beneath it
        // was computed from the same offset times scale.
        canvas.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.quickaction_arrow_down), null, carrierRect, null);

		
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
	
		super.onSizeChanged( w,  h,  oldw,  oldh );
		
		
	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		switch ( ev.getAction() ) {
		
			case MotionEvent.ACTION_DOWN:
				
				mTracking = true;
				
	            // The offset is touch x over the float scale, truncated. With scale 3.96, x = 200
	            // gives 50, so the value is mMin + 50; results past the range are pinned to either
	            // end.
	            mCurIndex = ( int ) (ev.getX() / pixelPerFont);
	            
	            if ( getValue() > mMax ) {
				
					mCurIndex = mMax - mMin;
						
				}
				else if ( getValue() < mMin ) {
					
					mCurIndex = 0;
					
				}
				
				carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
				carrierRect.top  = FONT_CARRIER_HEIGHT;
				carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
				carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
				

				invalidate();

				
                break;

			// Release is the only point where a touch reports, so the listener gets one value per
			// gesture: the last position reached.
			case MotionEvent.ACTION_UP:
				
				mTracking = false;
				
				if (mProgressChangedListener != null)
				    mProgressChangedListener.progressChanged(mCurIndex + mMin);
	            
				
				
                break;
				
			case MotionEvent.ACTION_MOVE:
				
				if (mTracking) {
					
					mCurIndex = ( int ) (ev.getX() / pixelPerFont);
		            if ( getValue() > mMax ) {
					
						mCurIndex = mMax - mMin;
	
					}
					else if ( getValue() < mMin ) {
						
						mCurIndex = 0;
						
					}
					
					carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
					carrierRect.top  = FONT_CARRIER_HEIGHT;
					carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
					carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;

					
					invalidate();
					
				}
	           
				break;
				
			default:
				
				break;
		
		}
		
		
		// Consuming every event keeps the move and up events coming, and the report at release
		// relies on this.
		return true;

	}


}
