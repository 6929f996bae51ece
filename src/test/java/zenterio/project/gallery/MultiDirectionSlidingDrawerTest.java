package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest
{
	private FrameLayout mRoot;
	private View mBelow;
	private MultiDirectionSlidingDrawer mDrawer;
	private View mMenu;
	private int mOpened, mClosed, mBelowClicks, mMenuClicks;

	@Before
	public void setUp()
	{
		Context c = ApplicationProvider.getApplicationContext();
		mRoot = new FrameLayout(c);
		mBelow = new View(c);
		mBelow.setOnClickListener(v -> mBelowClicks++);
		mRoot.addView(mBelow, new FrameLayout.LayoutParams(400, 400));
		mDrawer = new MultiDirectionSlidingDrawer(c);
		mMenu = new View(c);
		mMenu.setOnClickListener(v -> mMenuClicks++);
		mDrawer.addView(mMenu, new FrameLayout.LayoutParams(200, 400));
		mRoot.addView(mDrawer, new FrameLayout.LayoutParams(200, 400));
		mRoot.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mRoot.layout(0, 0, 400, 400);
		mDrawer.setOnDrawerOpenListener(() -> mOpened++);
		mDrawer.setOnDrawerCloseListener(() -> mClosed++);
	}

	private void tap(float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		mRoot.dispatchTouchEvent(down);
		mRoot.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private void slide()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void toggleOpensThenClosesAndReportsEachEndOnce()
	{
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);

		mDrawer.animateToggle();
		assertEquals(0, mOpened);
		slide();
		assertEquals(0f, mDrawer.getTranslationX(), 0f);
		assertEquals(1, mOpened);
		assertEquals(0, mClosed);

		mDrawer.animateToggle();
		slide();
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);
		assertEquals(1, mOpened);
		assertEquals(1, mClosed);
	}

	@Test
	public void toggleDuringSlideReportsOnlyTheNewEnd()
	{
		mDrawer.animateToggle();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(mDrawer.getTranslationX() > -200f && mDrawer.getTranslationX() < 0f);
		mDrawer.animateToggle();
		slide();
		assertEquals(-200f, mDrawer.getTranslationX(), 0f);
		assertEquals(0, mOpened);
		assertEquals(1, mClosed);
	}

	@Test
	public void closedDrawerPassesTouchesToViewsBelow()
	{
		tap(100, 100);
		assertEquals(1, mBelowClicks);
		assertEquals(0, mMenuClicks);

		mDrawer.animateToggle();
		slide();
		tap(100, 100);
		assertEquals(1, mBelowClicks);
		assertEquals(1, mMenuClicks);
		assertFalse(mDrawer.getTranslationX() < 0f);
	}
}
