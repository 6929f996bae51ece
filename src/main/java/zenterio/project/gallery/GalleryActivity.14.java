package zenterio.project.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
	private boolean mbProcessingImage = false;
	
	private ColorFilter myColorFilter = null;
	
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	
	private RelativeLayout imageTintLayout = null;
	private int tintDegree = 0;
	DialogInterface libraryFoldersDialog = null;
	int MAX_WINDOW_WIDTH = 0;
	int MAX_WINDOW_HEIGHT = 0;
	
	private boolean mLibraryFolderSelect = false;
	private boolean mLibraryImageSelect = false;
	
	private LibraryGridViewAdapter libraryGridViewAdapter = null;

	private void createImageTintScreen(final CustomImageViewList handle) {
		final FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		
		imageTintLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_smoothing, null);
		
		mainLayout.addView(imageTintLayout);
		
		// Consume all touch event
		imageTintLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		// Loads the preview with sharpening -1 and tint 0, keeping every other effect. This way
		// the slider tint is drawn on an untinted base and does not stack on a tint already
		// stored.
		final Bitmap testBitmap = loadImageByPath(handle.mNameString, handle.mResId, handle.mText, new ImageEffects(handle.effects.clipRegion, handle.effects.bVFlip, handle.effects.bHFlip, handle.effects.bIrregularScaled, handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch, handle.effects.bCartoonify, handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave, handle.effects.b3d, handle.effects.bEmboss, 
							handle.effects.smooth, -1, 
							handle.effects.colorBoostChannel, handle.effects.colorBoostPercentage,
							0, handle.effects.bShadow));
		
		// If the image cannot be loaded, the overlay just added is removed again at once.
		if (testBitmap == null) {
			destroyImageTintScreen();
		} else {
			final ImageView testView = (ImageView)this.findViewById(R.id.testView);
			testView.setImageBitmap(testBitmap);
			
			final CustomImageViewList imageHandle = handle;
			CustomNumericSeekBar seekBar = new CustomNumericSeekBar(this, 
				new CustomNumericSeekBar.OnProgressChangedListener() {
				
				@Override
				public void progressChanged(int value) {
					tintDegree = value + 0;
					
					testView.setImageBitmap(myColorFilter.doTintImage(testBitmap, tintDegree, false, true));
				}
			}, 0, MAX_WINDOW_WIDTH);
			
			seekBar.setMin(0);
			// The slider covers one full hue turn, 0 to 360 degrees. Its width comes from
			// MAX_WINDOW_WIDTH.
			seekBar.setMax(360);
			seekBar.setValue(0);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	
			imageTintLayout.addView(seekBar, lp);
			
			Button discardButton = (Button) this.findViewById(R.id.discardButton);
			discardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					destroyImageTintScreen();
				}
			});
			
			Button confirmButton = (Button) this.findViewById(R.id.confirmButton);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tint is written into the image effects only on confirm; discarding
					// leaves them as they were. The overlay is torn down after the list update.
					imageHandle.effects.tintDegree = tintDegree;
					
					updateImageViewList(null, imageHandle, false);
					
					destroyImageTintScreen();
				}
			});
			
			switchIn(imageTintLayout);
		}
	}
	
	private void destroyImageTintScreen() {
		// Switches the overlay out before removing it from the root frame, then turns touch back
		// on for all views.
		switchOut(imageTintLayout);
		
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		
		mainLayout.removeView(imageTintLayout);
		
		imageTintLayout = null;
		
		setAllOnTouchEventEnableExclude(null, true, false);
	}

	private ImageEffects gImageEffects = null;
	private Bitmap gImageEffectsBitmap = null;
	
	private boolean mMenuShown = true;
	
	private SlideFrameLayout libraryFrameLayout = null;
	private ScrollView aboutScrollView = null;
	
	private Bitmap processImage(Bitmap bitmap, ImageEffects p) {
		Bitmap newBitmap = null;
		
		newBitmap = processImageAsync(bitmap, p);
		
		return newBitmap;
	}
	
	/**
	 * Runs every enabled effect on the calling thread and returns the result. The order is fixed:
	 * colour remaps first, then smooth and sharpen, then relief effects, blur, tint and brightness
	 * last. Reordering changes the output. A value of -1 turns smooth, sharpening and colour boost
	 * off.
	 */
	private Bitmap processImageAsync(Bitmap bitmap, ImageEffects p) {
		Bitmap newBitmap = null;

		gImageEffects = p;
		gImageEffectsBitmap = bitmap;
		mbProcessingImage = true;
			
		if (gImageEffects.bInvertColor) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 1, 0, -1, null);
		}
		if (gImageEffects.bStretch) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 10, 0, -1, null);
		}
		if (gImageEffects.bCartoonify) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 11, 0, -1, null);
		}
		if (gImageEffects.colorFilter != null) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 2, 0, -1, gImageEffects.colorFilter);
		}
		if (gImageEffects.colorBoostChannel != -1) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 3, gImageEffects.colorBoostChannel, gImageEffects.colorBoostPercentage, null);
		}
		if (gImageEffects.smooth != -1) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 4, 0, gImageEffects.smooth, null);
		}
		if (gImageEffects.sharpening != -1) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 5, 0, gImageEffects.sharpening, null);
		}
		if (gImageEffects.bEngrave) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 6, 0, 1, null);
		}
		if (gImageEffects.b3d) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 12, 0, 1, null);	
		}
		if (gImageEffects.bEmboss) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 7, 0, -1, null);
		}
		if (gImageEffects.bBlur) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 8, 0, -1, null);
		}
		// A hue turn of 0 or 360 degrees leaves the image as it is, so both skip the pass.
		if (gImageEffects.tintDegree != 0 && gImageEffects.tintDegree != 360) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 9, 0, gImageEffects.tintDegree, null);
		}
		if (gImageEffects.brightness != 0) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 0, 0, gImageEffects.brightness, null);
		}
		
		newBitmap = gImageEffectsBitmap;
		
		// Clears the shared working state so nothing outside this call sees a half-processed
		// image. The flag is set only while the chain runs.
		gImageEffects = null;
		gImageEffectsBitmap = null;
		mbProcessingImage = false;
		
		return newBitmap;

	}
	
	/**
	 * The argument is ignored; the message is always the out-of-memory string, followed by a
	 * request for garbage collection.
	 */
	private void errorDialog(String err) {
		Toast.makeText(GalleryActivity.this, getString(R.string.string_error_outOfMemory),
				Toast.LENGTH_LONG).show();
				System.gc();
	}
	
	private class SlideFrameLayoutList {
		ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
		String mLabelString = null;
		int id = -1;
		boolean bSelected = false;	
		SlideFrameLayout mHandleFrameLayout;
		boolean bViewOnly = false;
		boolean bEnableOnTouch = true;
		
		public SlideFrameLayoutList(String label) {
			// A null label leaves mLabelString null.
			if (label != null)
				mLabelString = new String(label);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Refreshes the window size used to centre new images and size the tint slider after
	    // rotation.
	    MAX_WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
	    MAX_WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight(); 
	 }
	
	private class action {
		float degree;
		int type;
		float wScale, hScale;
		
		public action(action a) {
			type = a.type;
			degree = a.degree;
			wScale = a.wScale;
			hScale = a.hScale;
		}
		
		public action(int t, float d, float w, float h) {
			type = t;
			degree = d;
			wScale = w;
			hScale = h;
		}
	}
	
	class customText {
		String text;
		int color;
		int size;
		String face;
		int facePos;
		
		customTextShadow shadow;
		
		customText() {
			text = null;
			color = Color.BLACK;
			size = 10;
			face = null;
			facePos = 0;
			
			shadow = null;
		}
	}

	class Polygon {
		float[] points = null;
		int vertex;
		boolean bSelected = false;
		
		/**
		 * Points are stored as x,y pairs, so s.points must hold at least vertex * 2 values.
		 */
		public void copy(Polygon s) {
			vertex = s.vertex;
			
			points = new float[vertex * 2];
			
			for(int x = 0; x < vertex * 2; x++) {
				points[x] = s.points[x];
			}
		}
	}
	
	private class Colorize {
		float red;
		float blue;
		float green;
		int depth;
		
		Colorize() {
			depth = 0;
			
			red = blue = green = 0;
		}
		
		/**
		 * A null source gives zero channels and depth 0.
		 */
		Colorize(Colorize s) {
			if (s != null) {
				red = s.red;
				blue = s.blue;
				green = s.green;
				depth = s.depth;
			}
		}
	}
	
	class ImageEffects {
		boolean bHFlip;
		boolean bVFlip;
		
		boolean bIrregularScaled;		//some polygon region has been irregularly scaled
		float[] scaledPoints;
		
		float brightness;
		boolean bInvertColor;
		boolean bStretch;
		boolean bCartoonify;
		
		boolean bRoundCorner;
		
		boolean bBlur;
		
		boolean bEngrave;
		
		boolean b3d;
		
		boolean bEmboss;
		
		float smooth;
		
		float sharpening;
		
		int colorBoostChannel;
		
		float colorBoostPercentage;
		
		int tintDegree;
		
		boolean bShadow;
		
		Colorize colorFilter;
		
		RectF clipRegion;
		
		ImageEffects() {
			clipRegion = null;
			bHFlip = bVFlip = false;
			bIrregularScaled = false;
			scaledPoints = null;
			brightness = 0;
			bInvertColor = false;
			bStretch = bCartoonify = false;
			bRoundCorner = false;
			bBlur = false;
			bEngrave = false;
			b3d = false;
			bEmboss = false;
			smooth = -1;
			sharpening = -1;
			colorBoostChannel = -1;
			colorBoostPercentage = 0;
			
			tintDegree = 0;
			
			bShadow = false;
			
			colorFilter = null;
		}
		
		/**
		 * A null source leaves every field at the Java default: false, 0 or null. It does not use
		 * the -1 "off" values set by the no-argument constructor.
		 */
		ImageEffects(ImageEffects src) {
			if (src != null) {
				bHFlip = src.bHFlip;
				bVFlip = src.bVFlip;
				brightness = src.brightness;
				bInvertColor = src.bInvertColor;
				bStretch = src.bStretch;
				bCartoonify = src.bCartoonify;
				bIrregularScaled = src.bIrregularScaled;
				bRoundCorner = src.bRoundCorner;
				bBlur = src.bBlur;
				bEngrave = src.bEngrave;
				b3d = src.b3d;
				bEmboss = src.bEmboss;
				smooth = src.smooth;
				sharpening = src.sharpening;
				colorBoostChannel = src.colorBoostChannel;
				colorBoostPercentage = src.colorBoostPercentage;
				
				tintDegree = src.tintDegree;
				
				bShadow = src.bShadow;
				
				colorFilter = null;
				// The colour filter and clip rectangle get their own copies, so editing the copy
				// never changes the source.
				if (src.colorFilter != null) {
					colorFilter = new Colorize(src.colorFilter);
				}
				
				scaledPoints = null;
				// Only the first 8 values are copied, so a scaled source must hold at least 8
				// points. Any extra slots stay 0.
				if (src.bIrregularScaled) {
					scaledPoints = new float[src.scaledPoints.length];
					for(int x = 0; x < 8; x++)
						scaledPoints[x] = src.scaledPoints[x];
				}
				
				clipRegion = null;
				if (src.clipRegion != null) {
					clipRegion = new RectF(src.clipRegion);
				}
			}
		}
		
		ImageEffects(RectF clipRegion, boolean bHFlip, boolean bVFlip, 
				boolean bIrregularScaled, float[] scale,
				float brightness, boolean bInvertColor, boolean bStretch, boolean bCartoonify, Colorize colorFilter,
				boolean bRoundCorner, boolean bBlur, boolean bEngrave, boolean b3d, boolean bEmboss,
				float smooth, float sharpening,
				int colorBoostChannel, float colorBoostPercentage,
				int tintDegree,
				boolean bShadow
				) {
			this.bHFlip = bHFlip;
			this.bVFlip = bVFlip;
			this.brightness = brightness;
			this.bInvertColor = bInvertColor;
			this.bStretch = bStretch;
			this.bCartoonify = bCartoonify;
			this.bIrregularScaled = bIrregularScaled;
			this.bRoundCorner = bRoundCorner;
			this.bBlur = bBlur;
			this.bEngrave = bEngrave;
			this.b3d = b3d;
			this.bEmboss = bEmboss;
			this.smooth = smooth;
			this.sharpening = sharpening;
			this.colorBoostChannel = colorBoostChannel;
			this.colorBoostPercentage = colorBoostPercentage;
			
			this.tintDegree = tintDegree;
			
			this.bShadow = bShadow;
			
			this.colorFilter = null;
			if (colorFilter != null) {
				this.colorFilter = new Colorize(colorFilter);
			}
			
			this.scaledPoints = null;
			// Same rule as the copy constructor: when irregularly scaled, scale needs at least 8
			// values and only those 8 are copied.
			if (this.bIrregularScaled) {
				this.scaledPoints = new float[scale.length];
				for(int x = 0; x < 8; x++)
					this.scaledPoints[x] = scale[x];
			}
			
			this.clipRegion = null;
			if (clipRegion != null) {
				this.clipRegion = new RectF(clipRegion);
			}
		}
	}
	
	class PhotoGridData {
		String[] nameList = null;
		String gridName = null;
		int templateIndex = -1;
	}

	private class CustomImageViewList {	
		int mResId = -1;
		boolean bEnableOnTouch = true;
		
		boolean bRestoreOnTouchState = false;
		
		ArrayList<action> history;
		String mNameString = null;
		
		ImageEffects effects = null;
		
		customText mText = null;
		
		RotateZoomMoveImageView mHandleImageView;
		int colorFilter = -1;
		
		public CustomImageViewList(String pLocation, int pResId, customText pText) {
			mResId = pResId;
			
			if (pLocation != null)
				mNameString = new String(pLocation);
			else
				mNameString = null;
			
			// When text is given, both its text and face must be non-null, or new String throws.
			if (pText != null) {
				mText = new customText();
				mText.text = new String(pText.text);
				mText.color = pText.color;
				mText.size = pText.size;
				mText.face = new String(pText.face);
				mText.facePos = pText.facePos; 
			} else {
				mText = null;
			}
			
			history = new ArrayList<action>();
			
			effects = new ImageEffects();
		}
		
		public void copyScaledPoints(float[] src) {
			effects.scaledPoints = new float[src.length];
			// Copies exactly 8 values into an array sized like src, so src needs at least 8
			// entries.
			for(int x = 0; x < 8; x++) {
				effects.scaledPoints[x] = src[x];
			}
		}
	}	
	
	class LibraryGridViewAdapter extends BaseAdapter {
		private ArrayList<GalleryActivity.LibraryGridViewAdapter.Item> itemList = new ArrayList<Item>();
		private Context    context;
	    
		public LibraryGridViewAdapter(Context context) {
	        this.context = context;
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new item view is inflated on every call
	        FrameLayout libraryItemFrameLayout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_item, null);
	        
	        ImageView libraryImageView = (ImageView) libraryItemFrameLayout.findViewById(R.id.libraryImage);
	        
	        final int resId = itemList.get(position).thumbnailId;
	        // An item with thumbnail id -1 shows an empty cell with no click handler.
	        if (resId == -1) {
	        	return libraryItemFrameLayout;
	        }
	        
	        try {
	        	libraryImageView.setImageResource(resId);
            } catch(OutOfMemoryError e) {
          		Log.d("GalleryActivity", "Fail to set image resource");
          		
          		errorDialog(null);
          			
          		return null;
          	} catch (NullPointerException e) {
          		errorDialog(null);
      			
      			return null;
          	}
	        
	        final int selectedResId = resId;
	        final boolean bSpecialSet = itemList.get(position).bSpecialSet;
	
	        libraryImageView.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		// Items marked bSpecialSet place the resource whose id is one below the
	        		// thumbnail id.
	        		final int actualResId = (bSpecialSet) ? 
	        								(selectedResId - 1) :
	        								selectedResId;
	        		
	        		switchOut(libraryFrameLayout);
	        		
	        		ImageView frameBackgroundImageView = (ImageView) findViewById(R.id.libraryBackground);
	        		frameBackgroundImageView.setImageDrawable(null);
	        		
	        		// Clears the library list before the image is added, so the grid is empty the
	        		// next time it opens.
	        		libraryGridViewAdapter.removeAll();
	        		
	        		// The picked image is placed at the centre of the current window size.
	        		CustomImageViewList newImage = newImageView(null, actualResId, null, new PointF(MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0, 1, 1, 255, null);
		        	
		        	SlideFrameLayoutList layer = getCurrentActiveLayer();
					
					//If there is no active layer, create a new one for the image
		        	if (layer == null) {
			        	layer = newLayer(null);
					}
					
		        	addImageToLayer(newImage, layer);
					
					storeProject(false);
					
					menuHideShowToggle();
					
					mLibraryImageSelect = false;
					mLibraryFolderSelect = false;
					// Expects the folder dialog to be open; it is dismissed only after the project
					// is stored.
					libraryFoldersDialog.dismiss();
	        	}
	        });
	        
	        return libraryItemFrameLayout;
	    }
		
	    @Override
	    public boolean isEnabled(int i) {
	        // Every non-negative position is clickable.
	        return i >= 0;
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }

	    @Override
	    public int getCount() {
	        return itemList.size();
	    }

	    @Override
	    public Object getItem(int i) {
	        // Positions out of range return null instead of throwing.
	        return (i >= 0 && i < itemList.size()) ? itemList.get(i) : null;
	    }
	
	    public class Item {
	        int thumbnailId;
	        boolean bSpecialSet;
	    }
	
	    public void addItem(Item item) {
	        itemList.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void remove(int index) {
	        // Negative indexes are ignored; an index past the end still throws.
	        if (index >= 0) {
	            itemList.remove(index);
	            notifyDataSetChanged();
	        }
	    }
	    
	    public void modify(int index, Item newItem) {
	    }

	    public void copy(Item source, Item dest) {
	        notifyDataSetChanged();
	    }
	    
	    public void removeAll() {
	        itemList.clear();
	        notifyDataSetChanged();
	    }
	    
	}
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        
        @Override 
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	return false;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
        	
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	boolean bLayerDeleted = false;
        	
            // A fling that drifts too far vertically, or that lacks either event, is not treated
            // as a swipe.
            if (e1 == null || e2 == null || Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return bLayerDeleted;

            // right to left swipe
            if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
            	//Close menu
            	if (mMenuShown) {
            		menuHideShowToggle();
            		
            		bLayerDeleted = true;
            	}
            } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
            	// left to right swipe
            	if (getViewVisibility(aboutScrollView)) {
            		destroyAboutScreen();
            	} else {
                	if (mMenuShown)
                		return bLayerDeleted;
                		
                	menuHideShowToggle();
            	}
            	
            	bLayerDeleted = true;
            }
            
            // Returns true only when the swipe changed the screen.
            return bLayerDeleted;
        }
    }
}
