/*
 * Shows a titleless dialog the user cannot cancel that lists fonts, where each row renders the
 * sample "AaBbCcDd" in its own typeface and tapping a row reports that row's index to the
 * registered listener. The constructor inflates the layout and sets window options before the
 * dialog is shown. onCreate then installs the layout, slides the message in and attaches the inner
 * adapter. The adapter reads mFontNames from the enclosing dialog. Because getItemId returns the
 * position, the index passed to the listener is the index into that same list.
 */
package zenterio.project.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class FontSelectionDialog extends Dialog {
	/**
	 * Receives the index into mFontNames of the tapped row.
	 */
	interface OnFontChangedListener {
		void onFontChangedListener(int position);
	}

	protected Context mContext;
	private List<String> mFontNames;
	private LayoutInflater mLayoutInflater;
	private View mLayout;

	/**
	 * Stays null until set, and taps are ignored while it is null.
	 */
	private OnFontChangedListener mOnFontChangedListener = null;

	public FontSelectionDialog(Context context, List<String> fontNames) {
		super(context);
		mContext = context;
		mFontNames = fontNames;

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = mLayoutInflater.inflate(R.layout.font_selection, null);
		// Window features must be requested before setContentView, which runs later in onCreate,
		// so this call belongs in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);

	}

	public void setOnFontChangedListener(OnFontChangedListener listener) {
		mOnFontChangedListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayout);

		TextView messageView = (TextView) mLayout.findViewById(R.id.message_body);
		// Slides the message from one parent height above its place down to its final position,
		// taking 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		translateAnimation.setDuration(500);
		messageView.startAnimation(translateAnimation);

		ListView fontList = (ListView) mLayout.findViewById(R.id.fontList);
		fontList.setAdapter(new FontSelectionViewAdaptor());

	}

	class FontSelectionViewAdaptor extends BaseAdapter {

		@Override
		public int getCount() {
			return mFontNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mFontNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and sets its typeface again, so every row is built
			// anew when it is requested.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.text, null);
			TextView textView = (TextView) linearLayout.findViewById(R.id.textview);
			// Names starting with "fonts/" are assets, all others are file paths
			if (mFontNames.get(position).indexOf("fonts/") == 0) {
				Log.v("FontSelection", mFontNames.get(position));
				textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), mFontNames.get(position)));
			} else {
				textView.setTypeface(Typeface.createFromFile(mFontNames.get(position)));
			}
			textView.setText("AaBbCcDd");
			// The anonymous click handler needs a final copy of the position, so it is captured
			// here.
			final int fontPos = position;
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnFontChangedListener != null) {
						mOnFontChangedListener.onFontChangedListener(fontPos);
					}
				}
			});
			return linearLayout;
		}

	}
}
