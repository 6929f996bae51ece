/*
 * Checks how the sliding drawer opens, closes and passes touches. The setup puts a 200-wide drawer
 * holding one menu view over a 400x400 view, inside a 400x400 frame. Open and close callbacks are
 * counted, and so are ACTION_DOWN touches on the view below and on the menu. The choreographer is
 * paused, so animateToggle only moves as frames(n) advances the main looper in 16 ms steps. A test
 * can therefore read translationX partway through a slide or after it ends. A closed drawer sits
 * at minus its own width.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest
{
	private FrameLayout mRoot;
	private View mBelow;
	private MultiDirectionSlidingDrawer mDrawer;
	private View mMenu;
	private int mOpened, mClosed, mBelowTouches, mMenuTouches;

	@Before
	public void setUp()
	{
		// Frames then come only as the clock moves, so a slide can be stopped halfway.
		ShadowChoreographer.setPaused(true);
		Context c = RuntimeEnvironment.getApplication();
		mRoot = new FrameLayout(c);
		mBelow = new View(c);
		// The listener consumes only ACTION_DOWN; the post-increment compare holds for any count
		// from zero up, so each down is counted and returns true.
		mBelow.setOnTouchListener((v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && mBelowTouches++ >= 0);
		mRoot.addView(mBelow, new FrameLayout.LayoutParams(400, 400));
		mDrawer = new MultiDirectionSlidingDrawer(c);
		mMenu = new View(c);
		mMenu.setOnTouchListener((v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && mMenuTouches++ >= 0);
		mDrawer.addView(mMenu, new FrameLayout.LayoutParams(200, 400));
		mRoot.addView(mDrawer, new FrameLayout.LayoutParams(200, 400));
		// The drawer must be measured and placed before the first test reads its closed
		// translation, which equals its 200 px width.
		layout();
		mDrawer.setOnDrawerOpenListener(() -> mOpened++);
		mDrawer.setOnDrawerCloseListener(() -> mClosed++);
	}

	private void layout()
	{
		mRoot.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mRoot.layout(0, 0, 400, 400);
	}

	private void tap(float x, float y)
	{
		PickerTouch.touch(mRoot, MotionEvent.ACTION_DOWN, x, y);
	}

	/**
	 * Each step runs 16 ms of the main looper, so 30 frames give 480 ms, which the tests treat as
	 * long enough for a full slide.
	 */
	private void frames(int n)
	{
		for (int i = 0; i < n; i++)
			PickerTouch.idle(16);
	}

	@Test
	public void toggleOpensThenClosesAndReportsEachEndOnce()
	{
		// A fresh drawer starts closed, pushed left by its whole 200 px width.
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);

		mDrawer.animateToggle();
		assertEquals(0, mOpened);
		frames(30);
		assertEquals(0f, mDrawer.getTranslationX(), 0f);
		assertEquals(1, mOpened);
		assertEquals(0, mClosed);

		mDrawer.animateToggle();
		frames(30);
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);
		assertEquals(1, mOpened);
		assertEquals(1, mClosed);
	}

	@Test
	public void toggleDuringSlideReportsOnlyTheNewEnd()
	{
		mDrawer.animateToggle();
		frames(6);
		// Six frames give 96 ms, so the drawer is caught between closed (-200) and open (0).
		assertTrue(mDrawer.getTranslationX() > -200f && mDrawer.getTranslationX() < 0f);
		mDrawer.animateToggle();
		frames(30);
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);
		// Reversing mid-slide means the open end is never reached: no open is reported and only
		// the close at the end counts.
		assertEquals(0, mOpened);
		assertEquals(1, mClosed);
	}

	@Test
	public void closedDrawerPassesTouchesToViewsBelow()
	{
		// (100, 100) lies inside the drawer's 200 px width, yet while closed the down reaches the
		// view below.
		tap(100, 100);
		assertEquals(1, mBelowTouches);
		assertEquals(0, mMenuTouches);

		mDrawer.animateToggle();
		frames(30);
		tap(100, 100);
		assertEquals(1, mBelowTouches);
		assertEquals(1, mMenuTouches);
	}

	@Test
	public void closedDrawerStaysHiddenWhenWidened()
	{
		// The activity sets the drawer's width in onStart.
		mDrawer.getLayoutParams().width = 300;
		mDrawer.requestLayout();
		layout();
		assertEquals(-300f, mDrawer.getTranslationX(), 0f);
	}
}
