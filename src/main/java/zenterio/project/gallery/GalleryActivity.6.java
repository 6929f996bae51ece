package zenterio.project.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
    private MyBitmap myBitmap;

	private SlideFrameLayout mainFrameLayout = null;
	private int backgroundColor = Color.WHITE;
    private GenericMenuListView.ViewAdapter menuListViewAdapter = null;
    
	private GenericMenuListView menuListView = null;
	/**
	 * Menu positions below this index are header entries, and layer items start here.
	 */
	int LAYER_ID_START_INDEX = MENU_LAYER_HEADER+1;

    /**
     * Capture size. The capture bitmap is created at this size on first use, so it must be set
     * before the first capture.
     */
    int MAX_WINDOW_WIDTH = 0;
    int MAX_WINDOW_HEIGHT = 0;
    private Bitmap previewBitmap = null;
    private class SlideFrameLayoutList {
		public SlideFrameLayoutList(String labelString) {
        	if (labelString != null) {
        		mLabelString = new String(labelString);        		
        	}
		}
		SlideFrameLayout mHandleFrameLayout;		
	    ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();

	    String mLabelString = null;
	    int id = -1;
	    boolean bSelected = false;
	    boolean bViewOnly = false;
	    boolean bEnableOnTouch = true;
	};
	ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>();
    FrameLayout.LayoutParams defParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    
    int mGlobeLayoutId = 0;

	private void setOnTouchEventEnable(RotateZoomMoveImageView v, boolean bEnable) {
		if (v != null) {
			v.enableOnTouch(bEnable);						
		}
	}

	/**
	 * The first call with bRestoreOnTouchState true saves each view's current touch state before
	 * applying bEnable. A later call with it false puts the saved state back and clears the saved
	 * flag. The view v is skipped.
	 */
	private void setAllOnTouchEventEnableExclude(RotateZoomMoveImageView v, boolean bEnable, boolean bRestoreOnTouchState) {
	    for (int i = 0; i < mLayerList.size(); i++) {

		    SlideFrameLayoutList handle = mLayerList.get(i);	    	
	    	for (int j = 0; j < handle.mImageViewList.size(); j++ ) {
				CustomImageViewList vl = handle.mImageViewList.get(j);
				RotateZoomMoveImageView view = vl.mHandleImageView;
				if (v == null || v != view) {
					if (bRestoreOnTouchState && vl.bRestoreOnTouchState == false ) {
						vl.bRestoreOnTouchState = true;
						vl.bEnableOnTouch = view.getOnTouchStatus();
					}
					else if ( vl.bRestoreOnTouchState == true) {
						vl.bRestoreOnTouchState = false;
						bEnable = vl.bEnableOnTouch;
					}
	    			setOnTouchEventEnable(view, bEnable);
					if (v != null) {
						break;
					}
				}
	    	}
	    		    
	    }
	}

	private void setLayerOnTouchEventEnable(SlideFrameLayoutList layer, boolean bEnable) {
    	for (int j = 0; j < layer.mHandleFrameLayout.getChildCount(); j++) {
    		// Every child of a layer frame is cast, so a layer frame may hold only
    		// RotateZoomMoveImageView children.
    		RotateZoomMoveImageView view = (RotateZoomMoveImageView)layer.mHandleFrameLayout.getChildAt(j);			
        	for (int i = 0; i < layer.mImageViewList.size(); i++ ) {
        		CustomImageViewList vl = layer.mImageViewList.get(i);    			
        		vl.bEnableOnTouch = bEnable;
        	}
    		setOnTouchEventEnable(view, bEnable);
    	}
		layer.bEnableOnTouch = bEnable;
	}

	private Bitmap slideFrameLayoutCapture(SlideFrameLayout layout) {

		// The bitmap is created once and reused, so each capture overwrites the one before it.
		// Callers must copy the result to keep it. Returns null if the bitmap cannot be created.
		if (previewBitmap == null) {
            previewBitmap = myBitmap.createBitmap(MAX_WINDOW_WIDTH,
					MAX_WINDOW_HEIGHT, Bitmap.Config.ARGB_8888);
      	    if (previewBitmap == null) {
      	    	return null;
      	    }
		}

		previewBitmap.eraseColor(setBackgroundColor(backgroundColor));
      	    
		Canvas canvas = new Canvas(previewBitmap);
		// A single layout is drawn without the free-draw layer. With null, every visible layer is
		// drawn in list order and the free-draw layer goes on top.
		if (layout != null) {
			layout.draw(canvas);
		}
		else {
		    for (int i = 0; i < mLayerList.size(); i++) {
		    	SlideFrameLayoutList handle = mLayerList.get(i);
		    	if (getViewVisibility(handle.mHandleFrameLayout) == true) {
		    		handle.mHandleFrameLayout.draw(canvas);
		    	}
		    }
		}
		if (freeDrawExist && layout == null) {
			freeDrawLayer.draw(canvas);
		}
		    
      	return previewBitmap;
	}

    private ImageView freeDrawLayer = null;
	private boolean freeDrawExist = false;

	/**
	 * Both indexes are menu adapter positions, not positions in mLayerList. The menu items swap
	 * contents through a temporary copy, and then the layers swap places in the list.
	 */
	private void swapLayers(int layerIndex1, int layerIndex2)
	{
		SlideFrameLayout layout1 = getLayoutByIndex(layerIndex1);
		SlideFrameLayout layout2 = getLayoutByIndex(layerIndex2);
	
		GenericMenuListView.Item item1 = (GenericMenuListView.Item)menuListViewAdapter.getItem(layerIndex1);
		GenericMenuListView.Item item2 = (GenericMenuListView.Item)menuListViewAdapter.getItem(layerIndex2);

		GenericMenuListView.Item tmpItem = menuListView.new Item();
		menuListViewAdapter.copy(item1, tmpItem);
		menuListViewAdapter.copy(item2, item1);
		menuListViewAdapter.copy(tmpItem, item2);
	
		menuListView.invalidate();

		SlideFrameLayoutList layer1 = getLayerByLayout(layout1);
		SlideFrameLayoutList layer2 = getLayerByLayout(layout2);
		
		int layer1Index = -1;
		int layer2Index = -1;
		for (int i = 0; i < mLayerList.size(); i++) {
			if (mLayerList.get(i) == layer1) {
				layer1Index = i;
			}
			else if (mLayerList.get(i) == layer2) {
				layer2Index = i;
			}
			if (layer1Index != -1 && layer2Index != -1) {
				break;
			}
		}
		// Remove-then-insert at the same index keeps the list size unchanged, so layer2Index still
		// points at the original layer2 when the second pair runs. If either layer is not found,
		// an index stays -1 and the list calls throw.
		mLayerList.remove(layer1Index);
		mLayerList.add(layer1Index, layer2);
		mLayerList.remove(layer2Index);
		mLayerList.add(layer2Index, layer1);
		
	    // The children are re-added in list order because a FrameLayout draws later children on
	    // top, so list order is the stacking order.
	    mainFrameLayout.removeAllViews();
	    for (int i = 0; i < mLayerList.size(); i++) {	    	
	    	mainFrameLayout.addView(mLayerList.get(i).mHandleFrameLayout);
	    }
	    mainFrameLayout.invalidate();
	}


	
	private void unloadProject() {
		// Each pass removes the last layer, so the loop ends only because every branch shrinks
		// mLayerList.
		while (mLayerList.size() > 0)
		{
			if (mAdvancedMode) {
				deleteLayer(mLayerList.get(mLayerList.size() -1), menuListViewAdapter.getCount() -2);
			}
			else {
				mainFrameLayout.removeView(mLayerList.get(mLayerList.size()-1).mHandleFrameLayout);
				mLayerList.remove(mLayerList.get(mLayerList.size()-1));
			}
		}
    	destroyFreeDrawWindow();

		freeDrawLayer.setImageDrawable(null);		
	}
	
	private void deleteLayer(SlideFrameLayoutList layer, int layerIndexToRemove) {
		if (layer != null) {
			mainFrameLayout.removeView(layer.mHandleFrameLayout);
			mLayerList.remove(layer);
			menuListViewAdapter.remove(layerIndexToRemove);

			// Deleting the active layer leaves none selected, so the last layer in the list
			// becomes active. With two layers left, its menu index is LAYER_ID_START_INDEX + 1.
			SlideFrameLayoutList handle = getCurrentActiveLayer();
			if (handle == null) {
				if (mLayerList.size() != 0) {
					SlideFrameLayoutList lastLayer = mLayerList.get(mLayerList.size()-1);
					if (lastLayer != null) {
						int indexToModify = LAYER_ID_START_INDEX + mLayerList.size() -1;
						lastLayer.bSelected = true;
						GenericMenuListView.Item lastItem = (GenericMenuListView.Item)menuListViewAdapter.getItem(indexToModify);
						lastItem.bActive = true;
						menuListViewAdapter.modify(indexToModify, lastItem);
						menuListView.invalidate();
					}
				}
			}
		}
	}

	private int getMenuIndexByLayer(SlideFrameLayoutList layer) {
		int index = -1;
		GenericMenuListView.Item item = null;
		// Only entries from LAYER_ID_START_INDEX on are layer items. Returns -1 when no item has
		// the layer's id.
		for (int j = LAYER_ID_START_INDEX; j < menuListViewAdapter.getCount(); j++ ) {
			item = (GenericMenuListView.Item)menuListViewAdapter.getItem(j);
			if (item != null) {
				if (layer.id == item.id) {
					index = j;
					break;
				}
			}
		}

		return index;
	}

	private SlideFrameLayoutList newLayer(String givenName) {
		SlideFrameLayoutList handle = null;		
		// Returns null once 10 layers exist.
		if(mLayerList.size() >= 10) {
			// maximum number of layers reached
		}
		else {					
			// Ids only grow here, so an id stays unique after a layer is deleted, even when the
			// name is reused.
			mGlobeLayoutId++;				
			String layerName;
			if (givenName == null) {
				// Default names come from the current count, so they can repeat after a delete:
				// with L1 and L2, deleting L1 and adding a layer gives a second L2.
				layerName = new String("L" + (mLayerList.size()+1));
			}
			else {
				layerName = new String(givenName);
			}
			handle = new SlideFrameLayoutList(layerName);
	        SlideFrameLayout sfl = new SlideFrameLayout(this);
	        sfl.setLayoutParams(defParams);	        
	    	mainFrameLayout.addView(sfl);
    		handle.mHandleFrameLayout = sfl;
    		handle.id = mGlobeLayoutId;
    		
			SlideFrameLayoutList handle1 = getCurrentActiveLayer();
			if (handle1 != null) {
				handle1.bSelected = false;
				if (mAdvancedMode) {
					int index = getMenuIndexByLayer(handle1);
					if (index != -1) {
						GenericMenuListView.Item chgItem = (GenericMenuListView.Item)menuListViewAdapter.getItem(index);
						chgItem.bActive = false;
						menuListViewAdapter.modify(index, chgItem);					
					}
				}
			}
			handle.bSelected = true;

    		mLayerList.add(handle);
    		if (mAdvancedMode) {
        		GenericMenuListView.Item item = menuListView.new Item();
        		item.id   				= mGlobeLayoutId;
        		item.text 				= layerName;
        		item.type 				= 2;
        		item.bDeleteTrue		= false;
        		item.bViewOnlyTure		= false;
        		item.bVisibilityTrue 	= true;
        		item.bActive			= true;
        		// The menu item goes in at the first layer slot while the layer is appended to
        		// mLayerList, so the newest layer is first in the menu but last in the list.
        		menuListViewAdapter.addItemAt(item, LAYER_ID_START_INDEX);
        		menuListView.invalidateViews();
        		menuListView.setSelection(LAYER_ID_START_INDEX);
    		}
		}
		
		return handle;
	}

	/**
	 * Returns the first selected layer, or null when none is selected. At most one layer is meant
	 * to be selected.
	 */
	private SlideFrameLayoutList getCurrentActiveLayer()
	{
		SlideFrameLayoutList layer = null;
		
		for (int i = 0; i < mLayerList.size(); i++) {
			SlideFrameLayoutList handle = mLayerList.get(i);
			if (handle.bSelected) {
				layer = handle;
				break;
			}
		}
		
		return layer;
	}

	private void setActiveLayer(int index)
	{
		SlideFrameLayout layout = getLayoutByIndex(index);
		SlideFrameLayoutList layer = getLayerByLayout(layout);
		SlideFrameLayoutList oldActiveLayer = getCurrentActiveLayer();
		if (layer != null) {
			if (oldActiveLayer != layer) {
				// Assumes some layer is already selected whenever the target differs from it.
				oldActiveLayer.bSelected = false;
				if (mAdvancedMode) {
					for (int i = 0; i < menuListViewAdapter.getCount(); i++) {
						GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(i);
			    		if (oldActiveLayer.id == item.id) {
			    			item.bActive = false;
			    			menuListViewAdapter.modify(i, item);
			    			break;
			    		}
					}
				}
				
				layer.bSelected = true;
				if (mAdvancedMode) {
					GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(index);
					item.bActive = true;					
					menuListViewAdapter.modify(index, item);
					menuListView.invalidate();
				}
			}
		}
	}

	private void setActiveLayerByLayerIndex(int index)
	{
		SlideFrameLayout layout = getLayoutByLayerIndex(index);
		SlideFrameLayoutList layer = getLayerByLayout(layout);
		SlideFrameLayoutList oldActiveLayer = getCurrentActiveLayer();
		if (layer != null) {
			if (oldActiveLayer != layer) {
				oldActiveLayer.bSelected = false;
				if (mAdvancedMode) {
					for (int i = 0; i < menuListViewAdapter.getCount(); i++) {
						GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(i);
			    		if (oldActiveLayer.id == item.id) {
			    			item.bActive = false;
			    			menuListViewAdapter.modify(i, item);
			    			break;
			    		}
					}
				}
				
				layer.bSelected = true;
				if (mAdvancedMode) {
					// Maps a list position to a menu position. Layer 0 sits at
					// LAYER_ID_START_INDEX, which assumes the menu lists layers in the same order
					// as mLayerList.
					GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(index + LAYER_ID_START_INDEX);
					item.bActive = true;
					menuListViewAdapter.modify(index + LAYER_ID_START_INDEX, item);
					menuListView.invalidate();
				}
			}
		}
	}	
	
	private SlideFrameLayout getLayoutByIndex(int index) {
		
		// Returns null for an index outside the menu, or when no layer has the item's id.
		if (index >= 0 && index < menuListViewAdapter.getCount()) {		
			GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(index);
			SlideFrameLayout layout = null;
		    for (int i = 0; i < mLayerList.size(); i++) {
		    	SlideFrameLayoutList handle = mLayerList.get(i);
	    		if (handle.id == item.id) {
	    			layout = handle.mHandleFrameLayout;
	    			break;
	    		}
		    }
			return layout;
		}
		else {
			return null;
		}
	}	
	private SlideFrameLayout getLayoutByLayerIndex(int index) {
		
		SlideFrameLayout layout = null;

		if (index < mLayerList.size() && index >= 0) {		
	    	SlideFrameLayoutList handle = mLayerList.get(index);
	    	layout = handle.mHandleFrameLayout;
		}
		return layout;
	}	
	
	private RotateZoomMoveImageView addImageToLayer(CustomImageViewList image, SlideFrameLayoutList layer) {
	
		if (layer == null || image == null) {
			return null;
		}

		image.mHandleImageView.enableOnTouch(true);
    	// The image list and the frame's children are kept in step: entry n of each is the same
    	// image.
    	layer.mImageViewList.add(image);
    	layer.mHandleFrameLayout.addView(image.mHandleImageView);
		return image.mHandleImageView;
	}
	
	/**
	 * index must have at least two slots preset to -1. index[0] receives the position in
	 * mImageViewList and index[1] the child position in the frame, and they stay -1 when the image
	 * is not found.
	 */
	private SlideFrameLayoutList getLayerByImage(CustomImageViewList image, int[] index) {

		SlideFrameLayoutList layer = null;
		for (int i = 0; i < mLayerList.size(); i++) {
			for (int j = 0; j < mLayerList.get(i).mImageViewList.size(); j++) {
				if (mLayerList.get(i).mImageViewList.get(j) == image) {
					layer = mLayerList.get(i);
					index[0] = j;
					break;
				}
			}
			for (int k = 0; k < mLayerList.get(i).mHandleFrameLayout.getChildCount(); k++)
			{
				if (mLayerList.get(i).mHandleFrameLayout.getChildAt(k) == image.mHandleImageView) {
					index[1] = k;
					break;
				}
			}

		}
		
		return layer;
	}

	private SlideFrameLayoutList getLayerByLayout(SlideFrameLayout layout) {

		if (layout != null) {		
			SlideFrameLayoutList layer = null;
			for (int i = 0; i < mLayerList.size(); i++) {
				if (mLayerList.get(i).mHandleFrameLayout == layout) {
					layer = mLayerList.get(i);
					break;
				}
			}
			
			return layer;
		}
		return null;
	}


	private CustomImageViewList updateImageViewList(Bitmap newBitmap, CustomImageViewList oldImage, boolean bRestore) {
		int[] index = {-1, -1};
		SlideFrameLayoutList layer = getLayerByImage(oldImage, index);
		CustomImageViewList newImage = null;
		if (layer != null && index[0] != -1 && index[1] != -1) {

			if (index[0] < layer.mImageViewList.size()) {
				// A restore rebuilds the image from its resource at the window centre, for example
				// (540, 960) for a 1080x1920 window. It uses no rotation, unit scale, full alpha
				// and no effects, and replays no history.
				if (bRestore) {
					newImage = newImageView(oldImage.mNameString, oldImage.mResId, oldImage.mText, 
							new PointF(MAX_WINDOW_WIDTH/2, MAX_WINDOW_HEIGHT/2), 0, 1f, 1f, 255, null);
					if (newImage == null) {
						return null;				    
					}
				}
				else {
					if (newBitmap == null) {
						newImage = newImageView(oldImage.mNameString, oldImage.mResId, oldImage.mText, 
								oldImage.mHandleImageView.getAbsoluteCenterPoint(), 0, 1f, 1f, oldImage.mHandleImageView.mAlpha, oldImage.effects);
					}
					else {
						newImage = newImageView(newBitmap, oldImage.mNameString,
								oldImage.mHandleImageView.getAbsoluteCenterPoint(), 0, 1f, 1f, oldImage.mHandleImageView.mAlpha, oldImage.effects);
					}
					if (newImage == null) {
						return null;				    
					}
				}

				// Replacing at the same positions keeps the image's z-order and keeps the view
				// list and frame children parallel.
				layer.mHandleFrameLayout.removeViewAt(index[1]);
			    layer.mHandleFrameLayout.addView(newImage.mHandleImageView, index[1]);

				layer.mImageViewList.remove(index[0]);
		    	layer.mImageViewList.add(index[0], newImage);
		    	
		    	if (bRestore == false) {
			    	newImage.bEnableOnTouch = oldImage.bEnableOnTouch;			    	
			    	newImage.mHandleImageView.enableOnTouch(newImage.bEnableOnTouch);
			    	newImage.bRestoreOnTouchState = oldImage.bRestoreOnTouchState;
			    	// replay the old image's transformation history on the new image
					for (int i = 0; i < oldImage.history.size(); i++) {
						// Each action is copied so the old and new images do not share history
						// entries.
						action action1 = new action(oldImage.history.get(i));   					
						newImage.mHandleImageView.updateMatrix(action1.type, action1.degree, action1.wScale, action1.hScale, 0);	
						newImage.history.add(action1);
					}

		    	}
		    	
		    	return newImage;
			}
		}
		return newImage;
	
	}

	private void freezeAllImages() {
		
		RotateZoomMoveImageView img = getCurrentOnFloatImage();
		// Ends only when setImageFloat(false) makes getImageFloat() false. Otherwise the same
		// image is found again.
		while(img != null) {
			img.setImageFloat(false);			
			img = getCurrentOnFloatImage();
		}
	}

	
	private RotateZoomMoveImageView getCurrentOnFloatImage() {

		RotateZoomMoveImageView img = null;
		for (int i = 0; i < mLayerList.size(); i++) {
			SlideFrameLayoutList layer = mLayerList.get(i);
			for (int j = 0; j < layer.mImageViewList.size(); j++) {				
				if (layer.mImageViewList.get(j).mHandleImageView.getImageFloat()) {
					img = layer.mImageViewList.get(j).mHandleImageView;
					// This break leaves only the inner loop, so a floating image in a later layer
					// wins.
					break;
				}
			}
		}
		return img;
	}
	
	/**
	 * One step of an image's transformation history. It is replayed through updateMatrix when the
	 * image is rebuilt.
	 */
	private class action {
			int type;
			float degree;
			float wScale;
			float hScale;
			public action(action src)
			{
				this.type = src.type;
				this.degree = src.degree;
				this.wScale = src.wScale;
				this.hScale = src.hScale;
			}
			
			public action(int type, float degree, float wScale, float hScale)
			{
				this.type = type;
				this.degree = degree;
				this.wScale = wScale;
				this.hScale = hScale;
			}
	};

    private boolean mAdvancedMode = false;
	private void loadProject() {
		loadProjectFromLibrary();
	}

}
