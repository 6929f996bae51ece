package zenterio.project.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;

/** Finger input on a view, the phone's time, and what a view shows. */
final class PickerTouch {
	static final int P1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int P1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static long downTime;

	/** A finger event now, down since the last ACTION_DOWN; pointer i at (xy[2i], xy[2i+1]). */
	static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static void touch(View v, int action, float... xy) {
		MotionEvent e = event(action, xy);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Runs what the main looper has due in the next ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger held on (x, y) for ms, then lifted. */
	static void press(View v, float x, float y, long ms) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		idle(ms);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	static void longPress(View v, float x, float y) {
		press(v, x, y, ViewConfiguration.getLongPressTimeout() + 100);
	}

	/** A finger down on (x0, y0), moved to (x1, y1) in that many even steps, lifted there. */
	static void drag(View v, int moves, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= moves; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Finger 0 rests on (x0, y0); finger 1 goes down on (x1, y1) and moves to (x2, y2). */
	static void pinch(View v, float x0, float y0, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, P1_DOWN, x0, y0, x1, y1);
		touch(v, MotionEvent.ACTION_MOVE, x0, y0, x2, y2);
		touch(v, P1_UP, x0, y0, x2, y2);
		touch(v, MotionEvent.ACTION_UP, x0, y0);
	}

	/** The items of the quick menu shown last (each an icon, then its label). */
	static ViewGroup quickMenu() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
	}

	static View quickMenuItem(String label) {
		ViewGroup row = quickMenu();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (label.equals(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText().toString())) {
				return row.getChildAt(i);
			}
		}
		throw new AssertionError("no quick menu item " + label);
	}

	static void layout(View v, int width, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
	}

	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The bitmap an ImageView shows. */
	static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	/** Where the image's drawable lies in the view. */
	static RectF bounds(ImageView v) {
		RectF r = new RectF(0, 0, v.getDrawable().getIntrinsicWidth(), v.getDrawable().getIntrinsicHeight());
		v.getImageMatrix().mapRect(r);
		return r;
	}
}
