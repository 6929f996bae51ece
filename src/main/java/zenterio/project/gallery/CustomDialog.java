/*
 * Shows a message dialog with no title that can't be cancelled, built from an inflated layout
 * whose body text and up to two buttons slide into place. The constructor inflates the layout and
 * finds both buttons, so setLeftButton and setRightButton can set captions before the dialog is
 * shown. onCreate, which runs on the first show, uses the listeners set by then to hide the button
 * row, hide one button, or keep both, and wires clicks to the stored listeners. Buttons must
 * therefore be configured before that first show.
 */
package zenterio.project.gallery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	/**
	 * Gets the clicked button; the dialog never dismisses itself, so the listener must close it if
	 * needed.
	 */
	public interface OnButtonClickListener {
		void onClick(View view);
	}
	protected Context mContext;
    private LayoutInflater mLayoutInflater;
    // 辅助Layout,里面放置实际显示的信息
    private View mLayout;
    // 左右按钮
    private Button mLeft;
    private Button mRight;
    
    // 对话框中显示的信息
    private String mMessage;
    
    private OnButtonClickListener onLeftButtonClickListener = null;
    private OnButtonClickListener onRightButtonClickListener = null;
    
    public CustomDialog(Context context, String message) {
        super(context);

        mContext = context;
        mMessage = null;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = mLayoutInflater.inflate(R.layout.dialog_message, null);
        
        mLeft = (Button) mLayout.findViewById(R.id.button1);    
        mRight = (Button) mLayout.findViewById(R.id.button2);

        // Must come before setContentView, which onCreate calls later, so doing it here keeps that
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        
        // Copies the text, so a null message throws here rather than showing an empty body.
        mMessage = new String(message);
    }
    
	/**
	 * The caption changes at once, but whether the button shows and gets a click handler is
	 * decided in onCreate, so a listener first set after that is never called.
	 */
	public void setLeftButton(String caption, OnButtonClickListener leftButtonOnClickListener) {
		mLeft.setText(caption);
		onLeftButtonClickListener = leftButtonOnClickListener;
	}
	
	public void setRightButton(String caption, OnButtonClickListener rightButtonOnClickListener) {
		mRight.setText(caption);
		onRightButtonClickListener = rightButtonOnClickListener;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        
        TextView body = (TextView)mLayout.findViewById(R.id.message_body);
        body.setText(mMessage);
        
        // The body slides down from one full height of its own above to its place over 500 ms.
        TranslateAnimation TDtranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        		TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        		TranslateAnimation.RELATIVE_TO_SELF, -1f, 
        		TranslateAnimation.RELATIVE_TO_SELF, 0f);     
        
        TDtranslateAnimation.setDuration(500);    
        
        
        body.startAnimation(TDtranslateAnimation); 
        
        if(onLeftButtonClickListener==null&&onRightButtonClickListener==null){
        	LinearLayout buttonLayout = (LinearLayout)mLayout.findViewById(R.id.button);
        	buttonLayout.setVisibility(View.GONE);
        }else 
        if(onLeftButtonClickListener!=null&&onRightButtonClickListener!=null){
        	
        	Button leftButton = (Button) mLayout.findViewById(R.id.button1);
        	
        	// The left button starts one width of its own to the left and the right button one to
        	// the right, so both slide inward together.
        	TranslateAnimation LRtranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f);
        	
        	LRtranslateAnimation.setDuration(500);    
        	      	
        	leftButton.startAnimation(LRtranslateAnimation); 
        	
        	Button rightButton = (Button) mLayout.findViewById(R.id.button2); 
        	
        	TranslateAnimation RLtranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f);
        	
        	RLtranslateAnimation.setDuration(500);
        	rightButton.startAnimation(RLtranslateAnimation);
        	
        	
        }else{
        	
        	// A single button rises from one height of its own below; the unused one is set GONE
        	// so it takes no room in the row.
        	TranslateAnimation BUtranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 1f, 
        			TranslateAnimation.RELATIVE_TO_SELF, 0f);
        	
        	BUtranslateAnimation.setDuration(500);
        		
        	Button button;
        	
        	if(onLeftButtonClickListener!=null){
        		Button rightButton = (Button) mLayout.findViewById(R.id.button2);
        		rightButton.setVisibility(View.GONE);
        		button = (Button)mLayout.findViewById(R.id.button1);
        	}else{
        		Button leftButton = (Button) mLayout.findViewById(R.id.button1);
        		leftButton.setVisibility(View.GONE);
        		button = (Button)mLayout.findViewById(R.id.button2);
        	}
        	
        	button.startAnimation(BUtranslateAnimation);
        }
        
        // The handlers read the listener fields when clicked, so replacing a non-null listener
        // after onCreate still changes what a click does.
        if (onLeftButtonClickListener != null) {
        	mLeft.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View view) {
					onLeftButtonClickListener.onClick(view);
				}
        	});
        }
        if (onRightButtonClickListener != null) {
        	mRight.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View view) {
					onRightButtonClickListener.onClick(view);
				}
        	});
        }
        
    }

}
