package zenterio.project.gallery;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Text setup panel: a font slider, a size slider and a colour ring, top to bottom. The colour is
 * reported at once. Releasing the size slider reports the size together with the name of the
 * font the font slider shows, which ends the setup.
 */
public class TextSetup extends LinearLayout {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public interface OnSizeChangedListener {
		void sizeChanged(int size, String fontName);
	}

	private static final int MIN_TEXT_SIZE = 8;
	private static final int MAX_TEXT_SIZE = 128;
	/** The sliders draw their carrier past the end of the bar, and shrink by this much. */
	private static final int CARRIER_WIDTH = 102;

	private OnColorChangedListener mColorListener;
	private OnSizeChangedListener mSizeListener;
	private List<String> mFontNames;
	private int mFacePos = 0;
	/** Set while setFont moves the size slider, whose setValue calls its listener. */
	private boolean mSettingFont = false;

	private CustomFontSeekBar mFontBar;
	private CustomNumericSeekBar mSizeBar;
	private ColorPicker mColorPicker;

	/**
	 * fontNames must hold at least two names, as CustomFontSeekBar needs.
	 */
	public TextSetup(Context context, OnColorChangedListener colorListener,
			OnSizeChangedListener sizeListener, int color, int size,
			List<String> fontNames) {
		super(context);
		mColorListener = colorListener;
		mSizeListener = sizeListener;
		mFontNames = fontNames;

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels * 9 / 10;

		mFontBar = new CustomFontSeekBar(context,
				new CustomFontSeekBar.OnFontChangedListener() {
					@Override
					public void fontChanged(int index) {
						mFacePos = index;
					}
				}, fontNames, 0, width + CARRIER_WIDTH);
		mFontBar.setIndex(0);

		mSizeBar = new CustomNumericSeekBar(context,
				new CustomNumericSeekBar.OnProgressChangedListener() {
					@Override
					public void progressChanged(int value) {
						if (!mSettingFont && mSizeListener != null) {
							mSizeListener.sizeChanged(value, mFontNames.get(mFacePos));
						}
					}
				}, size, width + CARRIER_WIDTH);
		mSizeBar.setMax(MAX_TEXT_SIZE);
		mSizeBar.setMin(MIN_TEXT_SIZE);

		// The ring gets what height the sliders leave, so it comes last.
		mColorPicker = new ColorPicker(context, new ColorPicker.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				if (mColorListener != null) {
					mColorListener.colorChanged(color);
				}
			}
		}, null, null, color, size, false);

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mFontBar, lp);
		addView(mSizeBar, new LayoutParams(lp));
		addView(mColorPicker, new LayoutParams(lp));
	}

	/**
	 * Brings the sliders and the ring to the face (an index into the font names, clamped), size
	 * and colour, without calling the listeners.
	 */
	public void setFont(int facePos, int size, int color) {
		mFontBar.setIndex(facePos);
		mFacePos = mFontBar.getIndex();
		mSettingFont = true;
		mSizeBar.setValue(size);
		mSettingFont = false;
		mColorPicker.setColor(color);
	}
}
