/*
 * A horizontal picker that maps a list of font names to evenly spaced stops along a seekbar
 * background. Above the current stop it draws a carrier tile showing "Aa" in that font, with a
 * downward arrow beneath it. The constructor fixes the stop spacing from the given width and the
 * list size. setIndex and the touch handler both clamp the index and recompute carrierRect before
 * invalidating, and onDraw rebuilds the carrier bitmap from mFontNames at mCurIndex on every pass.
 * Touch picks are reported through OnFontChangedListener; setIndex does not report.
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
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class CustomFontSeekBar extends View {
	
	/**
	 * Receives the clamped list index whenever a touch down or a tracked move picks a stop.
	 */
	public interface OnFontChangedListener {
		
		public void fontChanged(int index);
		
	}

	private Rect seekbarRect = new Rect();
	/**
	 * Box of the down arrow, placed so its 32 px width is centered under the 102 px carrier at the
	 * current stop.
	 */
	private Rect carrierRect = new Rect();
	
	/**
	 * Horizontal distance between stops. With width 600 and five fonts, SEEKBAR_WIDTH is 498 and
	 * the spacing is (498 - 102) / 4 = 99, so the last carrier ends at 396 + 102 = 498, the bar's
	 * right edge.
	 */
	private int pixelPerFont = 0;
	
	private Context mContext = null;
	
	private int SEEKBAR_WIDTH = 400;
	private int SEEKBAR_HEIGHT = 24;
	
	private int FONT_CARRIER_HEIGHT = 80;
	private int FONT_CARRIER_WIDTH = 102;
	private int FONT_CARRIER_CENTER_WIDTH = 80;
	
	private int FONT_SIZE = 50;
	
	private int ARROW_HEIGHT = 32;
	private int ARROW_WIDTH  = 32;
	
	private OnFontChangedListener mFontChangedListener;

	private List<String> mFontNames = null;
	private int mCurIndex = 0;
	/**
	 * Set on touch down and cleared on up; moves change the index only while it is set.
	 */
	private boolean mTracking = false;

	private int mXOffset = 0;
	
	/**
	 * fontNames must hold at least two entries, because pixelPerFont divides by size minus one in
	 * integer arithmetic and a single name throws. defaultIndex is clamped as in setIndex.
	 */
	public CustomFontSeekBar(Context c, OnFontChangedListener fontChangeListener, List<String> fontNames, int defaultIndex, int width) {
		
		super(c);
		
		mContext = c;
		mFontChangedListener = fontChangeListener;
		
		mFontNames = fontNames;
		mCurIndex = defaultIndex;
		
		// The view's own width is the given width less one carrier width; onMeasure reports this
		// value.
		SEEKBAR_WIDTH = width - FONT_CARRIER_WIDTH; 
		
		pixelPerFont = (SEEKBAR_WIDTH - FONT_CARRIER_WIDTH) / ( mFontNames.size() - 1 );
		 
		mXOffset = 0;
		
		seekbarRect.left = mXOffset;
		seekbarRect.top  = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
		seekbarRect.right = mXOffset + SEEKBAR_WIDTH;
		seekbarRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT + SEEKBAR_HEIGHT;

		setIndex(defaultIndex);
	}
	
	public int getIndex() {
		
		return mCurIndex;
		
	}
	
	public void setIndex(int index) {
		
		this.mCurIndex = index;
		
	 	// Out-of-range indices are pinned to the ends rather than rejected, so passing 10 with
	 	// five fonts lands on index 4.
	 	if ( mCurIndex > mFontNames.size() - 1 ) {
			
			mCurIndex = mFontNames.size() - 1;
		
		}
		else if ( mCurIndex < 0 ) {
			
			mCurIndex = 0;
			
		}
	 	

	 	// The arrow's left edge is the carrier's left edge plus (102 - 32) / 2 = 35. At index 2
	 	// with spacing 99 that gives 233 to 265, centered at 249 like the carrier drawn from 198.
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
	 * Builds a fresh 102 by 80 bitmap from an 11 px left grip, an 80 px center button showing "Aa"
	 * in the named font, and an 11 px right grip, each resource stretched to its slot. Names
	 * starting with "fonts/" load from assets, and any other name loads as a file path.
	 */
	private Bitmap constructFontCarrier(String name) {
		
		Bitmap out = Bitmap.createBitmap(FONT_CARRIER_WIDTH , FONT_CARRIER_HEIGHT, Config.ARGB_8888 );
		
		Canvas canvas = new Canvas(out);
		
		out.eraseColor(Color.TRANSPARENT);
        
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the calls that pass opt only fill its size fields and
        // return no bitmap; the drawn parts come from the separate decodes.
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
		
		if (name.indexOf("fonts/") == 0)
			paint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), name));
		else
			paint.setTypeface(Typeface.createFromFile(name));
		
		paint.setAntiAlias(true);
		paint.getTextBounds("Aa", 0, 2, bounds);
		paint.setColor(Color.BLACK);
		int w = bounds.right - bounds.left;
		int h = Math.abs(bounds.bottom - bounds.top);
		// Align.CENTER centers the text horizontally, and the baseline sits half the measured
		// glyph height below the middle so the glyphs appear vertically centered.
		canvas.drawText("Aa", FONT_CARRIER_WIDTH / 2, FONT_CARRIER_HEIGHT / 2 + h / 2 , paint);
        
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
	
		// Ignores the parent's specs: width is SEEKBAR_WIDTH and height is 80 + 32 + 24 = 136,
		// stacking the carrier, the arrow band and the strip.
		setMeasuredDimension(SEEKBAR_WIDTH, SEEKBAR_HEIGHT + FONT_CARRIER_HEIGHT +  ARROW_HEIGHT );
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Draw Background
		canvas.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seekbar_background), null, seekbarRect, null);
		
		// Draw font carrier
		canvas.drawBitmap(constructFontCarrier(mFontNames.get(mCurIndex)), pixelPerFont * ( mCurIndex ), 0, null);    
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
				
	            // The stop is the touch x divided by the spacing, truncated. With spacing 99, x =
	            // 250 gives 2, and x = 600 gives 6, which is clamped to the last index.
	            mCurIndex = ( int ) (ev.getX() / pixelPerFont);
	            if ( mCurIndex > mFontNames.size() - 1 ) {
				
					mCurIndex =  mFontNames.size() - 1;
						
				}
				else if ( mCurIndex < 0 ) {
					
					mCurIndex = 0;
					
				}
				
				carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
				carrierRect.top  = FONT_CARRIER_HEIGHT;
				carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
				carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;
				
				// Change font
				mFontChangedListener.fontChanged(mCurIndex);
				
				invalidate();

				
                break;

			case MotionEvent.ACTION_UP:

				mTracking = false;
			
                break;
				
			case MotionEvent.ACTION_MOVE:
				
				// Each move while tracking reports the stop again, so the listener may see the
				// same index repeatedly.
				if (mTracking) {
					
					mCurIndex = ( int ) (ev.getX() / pixelPerFont);
		            if ( mCurIndex > mFontNames.size() - 1 ) {
					
						mCurIndex =  mFontNames.size() - 1;
	
					}
					else if ( mCurIndex < 0 ) {
						
						mCurIndex = 0;
						
					}
					
					carrierRect.left = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2;
					carrierRect.top  = FONT_CARRIER_HEIGHT;
					carrierRect.right = mXOffset + pixelPerFont * ( mCurIndex ) + ( FONT_CARRIER_WIDTH - ARROW_WIDTH ) / 2 + ARROW_WIDTH;
					carrierRect.bottom = FONT_CARRIER_HEIGHT + ARROW_HEIGHT;

					// Change font
					mFontChangedListener.fontChanged(mCurIndex);

					invalidate();
					
				}
	           
				break;
				
			default:
				
				break;
		
		}
		
		
		// Consuming every event keeps the following move and up events coming to this view.
		return true;

	}


}
