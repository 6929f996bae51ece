/*
 * A FrameLayout that slides its content sideways by scrolling itself, each slideTo call
 * alternating between moving out to the given offset and moving back to zero. One timer is built
 * on the first call and reused; its step callback derives the scroll from the shared fields, and
 * its stop callback snaps to the end position, flips the direction flag and passes the new state
 * to the caller.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlideFrameLayout extends FrameLayout
{
	interface OnSetSlideCompleteCallback
	{
		abstract void callback(boolean slideOut);
	}
	
	private MyTimer mMyTimer = null;

	private int mXOffset = 0;
	private int mXTotalOffset = 0;
	private boolean mSlideOut = false;

	private int mDuration = 500;
	private int mInterval = 1;
	private int mSteps = mDuration / mInterval;

	private FrameLayout mLayout = null;

	private OnSetSlideCompleteCallback mSlideCompleteCallback = null;

	public SlideFrameLayout(Context context)
	{
		super(context);
		mLayout = this;
	}

	public SlideFrameLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		mLayout = this;
	}

	public void slideTo(OnSetSlideCompleteCallback cb, int xTotalOffset, int duration, int interval)
	{
		mXTotalOffset = xTotalOffset;
		mDuration = duration;
		mInterval = interval;
		// duration must be at least interval so mSteps is not zero; 500 and 1 give 500 steps.
		mSteps = mDuration / mInterval;
		mSlideCompleteCallback = cb;

		// Later calls reuse this timer; its callbacks read the fields just set, so new offsets and
		// durations still apply.
		if (mMyTimer == null)
		{
			mMyTimer = new MyTimer(new MyTimer.OnSetIntervalCallback()
			{
				@Override
				public void callbackFunc(int step)
				{
					// With total 300 and 500 steps, sliding out at step 250 gives 250*300*-1/500 =
					// -150, and sliding back at step 100 gives (500-100)*300*-1/500 = -240; a
					// negative scroll x moves content right.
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
						mSlideCompleteCallback.callback(mSlideOut);
				}
			});
		}
		mMyTimer.start(false, mDuration, mInterval);
	}
}
