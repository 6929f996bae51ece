package zenterio.project.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper type GalleryActivity keeps for its ad views; it is shown while the menu is closed.
 */
public class CustomViewFlipper extends ViewFlipper
{
	public CustomViewFlipper(Context context)
	{
		super(context);
	}

	public CustomViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
