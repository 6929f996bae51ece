/*
 * A LinearLayout that slides its content sideways by scrolling itself, alternating on each slideTo
 * call between moving out to the given offset and back to zero. A single timer, created on the
 * first call, drives per-step scrolling from shared fields and on stopping snaps to the end, flips
 * the direction and notifies the caller, whose callback gets no direction argument.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlideLinearLayout extends LinearLayout
{
	interface OnSetSlideCompleteCallback
	{
		abstract void callback();
	}

	private MyTimer mMyTimer = null;

	private int mXOffset = 0;
	private int mXTotalOffset = 0;
	private boolean mSlideOut = false;

	private int mDuration = 500;
	private int mInterval = 1;
	private int mSteps = mDuration / mInterval;

	private LinearLayout mLayout = null;

	private OnSetSlideCompleteCallback mSlideCompleteCallback = null;

	public SlideLinearLayout(Context context)
	{
		super(context);
		mLayout = this;
	}

	public SlideLinearLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		mLayout = this;
	}

	public void slideTo(OnSetSlideCompleteCallback cb, int xTotalOffset, int duration, int interval)
	{
		mXTotalOffset = xTotalOffset;
		mDuration = duration;
		mInterval = interval;
		// Integer division: duration below interval gives zero steps, which the step formula
		// divides by.
		mSteps = mDuration / mInterval;
		mSlideCompleteCallback = cb;

		if (mMyTimer == null)
		{
			mMyTimer = new MyTimer(new MyTimer.OnSetIntervalCallback()
			{
				@Override
				public void callbackFunc(int step)
				{
					// mSlideOut true means the content is out, so this branch runs the offset from
					// -total back toward 0 as step grows.
					if (mSlideOut)
						mXOffset = (mSteps - step) * mXTotalOffset * -1 / mSteps;
					else
						mXOffset = (step * mXTotalOffset * -1) / mSteps; 
					
					mLayout.scrollTo(mXOffset, 0);
				}
			}, new MyTimer.OnSetStopCallback()
			{
				@Override
				public void callbackFunc()
				{
					// Snapping here fixes the position exactly even if integer rounding left the
					// last step short.
					if (mSlideOut)
					{
						mSlideOut = false;
						mXOffset = 0;
					}
					else
					{
						mSlideOut = true;
						mXOffset = mXTotalOffset * -1;
					}
					
					mLayout.scrollTo(mXOffset, 0);
					
					if (mSlideCompleteCallback != null)
						mSlideCompleteCallback.callback();
				}
			});
		}
		mMyTimer.start(false, mDuration, mInterval);
	}
}
