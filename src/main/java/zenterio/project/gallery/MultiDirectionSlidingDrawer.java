package zenterio.project.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A left-side panel that slides its content in from the left edge of the screen and back out.
 * It starts closed. While closed it sits translated one full width to the left, so its content is
 * out of sight and touches on the screen fall to the views below it.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout
{
	public interface OnDrawerOpenListener
	{
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener
	{
		public void onDrawerClosed();
	}

	// Time of a full slide; a toggle that reverses a running slide takes only the part left.
	private static final int ANIMATION_DURATION = 300;

	private OnDrawerOpenListener mOnDrawerOpenListener = null;
	private OnDrawerCloseListener mOnDrawerCloseListener = null;

	// 0 is fully closed, 1 fully open.
	private float mOpenFraction = 0;
	private boolean mOpen = false;
	private ValueAnimator mAnimator = null;

	public MultiDirectionSlidingDrawer(Context context)
	{
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener l)
	{
		mOnDrawerOpenListener = l;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener l)
	{
		mOnDrawerCloseListener = l;
	}

	/**
	 * Slides a closed (or closing) drawer open and an open (or opening) one closed. The matching
	 * listener is called once the slide ends; a slide reversed halfway reports only its new end.
	 * May be called before the first layout: the position is kept as a fraction of the width.
	 */
	public void animateToggle()
	{
		mOpen = !mOpen;
		final float target = mOpen ? 1f : 0f;

		if (mAnimator != null)
		{
			// Clearing the field first tells the end callback of the old slide to stay silent.
			ValueAnimator old = mAnimator;
			mAnimator = null;
			old.cancel();
		}

		ValueAnimator animator = ValueAnimator.ofFloat(mOpenFraction, target);
		animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - mOpenFraction)));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (animation != mAnimator)
					return;
				mAnimator = null;
				setOpenFraction(target);

				if (mOpen)
				{
					if (mOnDrawerOpenListener != null)
						mOnDrawerOpenListener.onDrawerOpened();
				}
				else
				{
					if (mOnDrawerCloseListener != null)
						mOnDrawerCloseListener.onDrawerClosed();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void setOpenFraction(float fraction)
	{
		mOpenFraction = fraction;
		setTranslationX(-(1f - fraction) * getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The activity sets the width in onStart; keep the slide position relative to it.
		setOpenFraction(mOpenFraction);
	}
}
