/*
 * A RelativeLayout that hands each measure pass to an optional listener before measuring itself,
 * passing the raw width and height measure specs. Because the call comes before super.onMeasure,
 * anything the listener changes on children or layout params counts in that same pass; it fires on
 * every measure, not only when the size differs.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeChangeRelativeLayout extends RelativeLayout
{
	interface OnLayoutSizeChangedListener
	{
		abstract void onLayoutSizeChangedListener(SizeChangeRelativeLayout layout, int widthMeasureSpec, int heightMeasureSpec);
	}
	
	/**
	 * While null, onMeasure simply measures as a plain RelativeLayout.
	 */
	private OnLayoutSizeChangedListener mOnLayoutSizeChangedListener = null;
	
	public SizeChangeRelativeLayout(Context context)
	{
		super(context);
	}
	
	public SizeChangeRelativeLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public SizeChangeRelativeLayout(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}
	
	public void setOnLayoutSizeChangedListener(OnLayoutSizeChangedListener l)
	{
		mOnLayoutSizeChangedListener = l;
	}

	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
	{  
		if (mOnLayoutSizeChangedListener != null)
			mOnLayoutSizeChangedListener.onLayoutSizeChangedListener(this, widthMeasureSpec, heightMeasureSpec);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	}
}
