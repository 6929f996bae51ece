/*
 * Hosts a ColorPicker view as the dialog's content and passes its three callbacks on to the
 * listeners given, along with the starting color, size and rainbow flag. The relays and the picker
 * are built in onCreate, so they exist only once the dialog is first shown.
 */
package zenterio.project.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public interface OnSizeChangedListener {
        void sizeChanged(int size);
    }

    public interface OnRainbowColorSelectedListener
    {
    	void rainbowColorSelected(boolean bRainbow);
    }

    private OnColorChangedListener mColorChangedListener;
    
    private OnSizeChangedListener mSizeChangedListener;
    
    private OnRainbowColorSelectedListener mRainbowColorSelectedListener;
    
    private int mInitialColor;
    private int mInitialSize;

    private boolean mRainbowColor;

    /**
     * The listeners are stored without a check; each must be non-null by the time the picker calls
     * its relay, since the relays call through directly.
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, OnSizeChangedListener sizeListener, OnRainbowColorSelectedListener rainbowColorListener, 
            int initialColor, int size, boolean bRainbowColor) {
        super(context);

        mColorChangedListener = listener;
        
        mSizeChangedListener = sizeListener;
        
        mRainbowColorSelectedListener = rainbowColorListener;
        
        mInitialColor = initialColor;

        mInitialSize = size;
        
        mRainbowColor = bRainbowColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each adapter reads the dialog's listener field at call time, not when it is created.
        ColorPicker.OnColorChangedListener l = new ColorPicker.OnColorChangedListener() {
            public void colorChanged(int color) {
                mColorChangedListener.colorChanged(color);
            }
        };
        
        ColorPicker.OnSizeChangedListener sl = new ColorPicker.OnSizeChangedListener() {
            public void sizeChanged(int size) {
                mSizeChangedListener.sizeChanged(size);
                // A size choice is the only callback that also closes the dialog, after its
                // listener has run.
                dismiss();
            }
        };
        
        ColorPicker.OnRainbowColorSelectedListener rl = new ColorPicker.OnRainbowColorSelectedListener() {
            public void rainbowColorSelected(boolean bSelected){
                mRainbowColorSelectedListener.rainbowColorSelected(bSelected);
            }
        };
        
        // The picker is built after the base onCreate, and the title comes from a string resource
        // once the content is set.
        super.onCreate(savedInstanceState);
        setContentView(new ColorPicker(getContext(), l, sl, rl, mInitialColor, mInitialSize, mRainbowColor));
        setTitle(getContext().getString(R.string.string_color_picker));
    }

}
