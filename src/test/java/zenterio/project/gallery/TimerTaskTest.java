/*
 * Tests, under Robolectric, a repeating timer and a background task helper by recording each
 * callback as a string in a shared list and checking the order. The timer tests drive time through
 * idle and expect three things: rising tick indexes, exactly one final stop, and fresh counting
 * from 1 after stop then start. The task test uses two latches to hold the worker mid-run. That
 * lets it check that start is refused while busy, and that the action and finish callbacks run on
 * the test's main thread while the work runs on another thread.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenterio.project.gallery.PickerTouch.idle;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTaskTest {
	/**
	 * Synchronized because in the task test a worker thread adds to this list while the main
	 * thread also adds to and reads it.
	 */
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

	private MyTimer newTimer() {
		return new MyTimer(i -> mEvents.add("tick " + i), () -> mEvents.add("stop"));
	}

	@Test
	public void oneShotTicksWithRisingIndexThenStopsOnce() {
		// Null callbacks make start return -1; the later asserts expect 1 for a started timer and
		// 0 while it is already running.
		assertEquals("no callback", -1, new MyTimer(null, null).start(false, 100, 10));
		MyTimer timer = newTimer();
		assertEquals(1, timer.start(false, 100, 10));
		assertEquals("already running", 0, timer.start(false, 100, 10));
		assertTrue(timer.getState());
		// No tick is expected after idle(9), and the first tick is expected once the total reaches
		// 10.
		idle(9);
		assertTrue(mEvents.isEmpty());
		idle(1);
		assertEquals(List.of("tick 1"), mEvents);

		idle(1000);
		int last = mEvents.size() - 1;
		assertEquals("stop", mEvents.get(last));
		assertEquals(1, Collections.frequency(mEvents, "stop"));
		int prev = 0;
		for (String e : mEvents.subList(0, last)) {
			// substring(5) drops the "tick " prefix, so "tick 12" parses to 12.
			int index = Integer.parseInt(e.substring(5));
			assertTrue(mEvents.toString(), index > prev);
			prev = index;
		}
		assertFalse(timer.getState());

		// A second long idle that adds no entries shows nothing fires after the stop.
		idle(1000);
		assertEquals(last + 1, mEvents.size());
	}

	@Test
	public void stopCancelsAndStartAgainReusesSettingsFromZero() {
		MyTimer timer = newTimer();
		timer.start(false, 100, 10);
		idle(20);
		assertEquals(1, timer.stop());
		assertEquals(0, timer.stop());
		int count = mEvents.size();
		idle(1000);
		assertEquals(count, mEvents.size());

		mEvents.clear();
		assertEquals(1, timer.start());
		idle(10);
		assertEquals(List.of("tick 1"), mEvents);
		idle(1000);
		assertEquals("stop", mEvents.get(mEvents.size() - 1));
	}

	@Test
	public void taskRunsWorkOffTheMainThreadBetweenActionAndFinish() throws Exception {
		Thread main = Thread.currentThread();
		List<Thread> threads = new ArrayList<>();
		CountDownLatch entered = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		TaskManager task = new TaskManager();

		// With no work registered, start returns -1 and runs neither callback.
		assertEquals(-1, task.start(() -> mEvents.add("action"), () -> mEvents.add("finish")));
		assertTrue(mEvents.isEmpty());

		task.register(() -> {
			threads.add(Thread.currentThread());
			mEvents.add("work");
			entered.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(0, task.start(() -> {
			threads.add(Thread.currentThread());
			mEvents.add("action");
		}, () -> {
			threads.add(Thread.currentThread());
			mEvents.add("finish");
		}));
		assertTrue(entered.await(5, TimeUnit.SECONDS));
		// While the worker is blocked on release, start returns -2.
		assertEquals(-2, task.start(null, null));
		release.countDown();

		long end = System.currentTimeMillis() + 5000;
		// Sleeps briefly and pumps the main looper until finish appears, giving up after five
		// seconds.
		while (!mEvents.contains("finish") && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("action", "work", "finish"), mEvents);
		assertSame(main, threads.get(0));
		assertNotSame(main, threads.get(1));
		assertSame(main, threads.get(2));
		assertEquals("a finished task does not run again", -2, task.start(null, null));
	}
}
