package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup row of icon and label items shown over an anchor view. The row scrolls sideways when it
 * is wider than the screen. The target rect is given in the anchor's own coordinates as
 * (x, y, width, height): left and top are the point the menu belongs to, right and bottom the size
 * of the area there that the menu should not cover. The menu sits above that area, or below it
 * when there is no room above.
 */
public class QuickActionWindow {

	private Context mContext;
	private View mAnchor;
	private Rect mTarget;

	private PopupWindow mWindow;
	private HorizontalScrollView mScroller;
	private LinearLayout mItemRow;

	public QuickActionWindow(Context context, View anchor, Rect rect) {
		mContext = context;
		mAnchor = anchor;
		mTarget = new Rect(rect);

		int padding = dip(6);

		mItemRow = new LinearLayout(context);
		mItemRow.setOrientation(LinearLayout.HORIZONTAL);
		mItemRow.setPadding(padding, padding, padding, padding);

		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0202020);
		background.setCornerRadius(dip(8));
		background.setStroke(dip(1), 0xFFFFA81E);

		mScroller = new HorizontalScrollView(context);
		mScroller.setHorizontalScrollBarEnabled(false);
		mScroller.setBackground(background);
		mScroller.addView(mItemRow, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(mScroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for touches outside the window and the back key to close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Appends an item. A tap on it calls the listener with the item view; closing the window is
	 * left to the listener.
	 */
	public void addItem(int drawableId, String label, View.OnClickListener listener) {
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setPadding(dip(6), dip(2), dip(6), dip(2));
		item.setClickable(true);
		item.setOnClickListener(listener);

		ImageView icon = new ImageView(mContext);
		icon.setImageResource(drawableId);
		item.addView(icon, new LinearLayout.LayoutParams(dip(40), dip(40)));

		TextView text = new TextView(mContext);
		text.setText(label);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setSingleLine(true);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		item.addView(text, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mItemRow.addView(item);
	}

	/**
	 * Shows the window centred on x (in the anchor's coordinates) and kept on screen. Calling it
	 * again while it shows moves and resizes the same window to fit the items added since.
	 */
	public void show(int x) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		mScroller.measure(
				View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = mScroller.getMeasuredWidth();
		int height = mScroller.getMeasuredHeight();

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);

		int px = location[0] + x - width / 2;
		px = Math.max(0, Math.min(px, screenWidth - width));

		int top = location[1] + mTarget.top;
		int py = top - height;
		if (py < 0) {
			py = top + mTarget.bottom;
		}
		py = Math.max(0, Math.min(py, screenHeight - height));

		if (mWindow.isShowing()) {
			mWindow.update(px, py, width, height);
		} else {
			mWindow.setWidth(width);
			mWindow.setHeight(height);
			mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, px, py);
		}
	}

	public void dismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
