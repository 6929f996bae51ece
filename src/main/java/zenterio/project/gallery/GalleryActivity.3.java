package zenterio.project.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import java.util.ArrayList;
import java.util.Random;

// This file is one section of the GalleryActivity class. It covers the activity's
// lifecycle callbacks, the result handling for picked and captured images, the
// back-key flow that closes open screens, and the menu construction.
// The members below are declared in other sections and are used here:
//   private void libraryFolderSelection(Context context)
//   private void menuHideShowToggle()
//   private void destroyPreviewScreen()
//   private CustomImageViewList newImageView(String path, int resId, customText text, PointF center, float degree, float wscale, float hscale, int alpha, ImageEffects effects)
//   private void setAllOnTouchEventEnableExclude(RotateZoomMoveImageView v, boolean bEnable, boolean bRestoreOnTouchState)
//   private void unloadProject()
//   private SlideFrameLayoutList newLayer(String givenName)
//   private SlideFrameLayoutList getCurrentActiveLayer()
//   private RotateZoomMoveImageView addImageToLayer(CustomImageViewList image, SlideFrameLayoutList layer)
//   private void loadProject()
//   private void selectProject()
//   private void newProject()
//   private void storeProject(boolean bAsync)
//   private void saveConfiguration()
//   private void switchOut(View v)
//   private int setBackgroundColor(int color)
//   private void createAboutScreen()
//   private void destroyAboutScreen()
//   private void createAdvImageEditScreen(String imageName, Polygon polygon)
//   private void destroyAdvImageEditScreen()
//   private void destroyAddTextScreen()
//   private void destroySetBackgroundColorScreen()
//   private void destroyPhotoGridWindow()
//   private void createNotificationWindow()
//   private void destroyNotificationWindow()
//   private void createRateUsWindow()
//   private void destroyFreeDrawWindow()
//   private void destroyPhotoGridSelectionWindow()
//   private boolean getViewVisibility(View view)
//   private void scanPhotoGridData()
//   public String getIDString(int id)
//   private void destroyColorFilterScreen()
//   private void destroyColorBoostScreen()
//   private void destroyImageSmoothingScreen()
//   private void destroyImageSharpenScreen()
//   private void destroyImageTintScreen()
public class GalleryActivity extends Activity
{

  private StartAppAd startAppAd = new StartAppAd(this);

  private boolean mRated = false;
  private boolean mShowNotification = true;

  private boolean mOrientationChanged = false;
  private boolean mOnCreate = false;
	
  private MultiDirectionSlidingDrawer mDrawer = null;

  private ArrayList<Template> templates = new ArrayList<Template>();
  private int mCurTemplate = 0;
  private int mCurTemplatePolygon = 0;
  private PhotoGridData mCurPhotoGridData = null;
  
  private RelativeLayout previewRelativeLayout = null;

  private RelativeLayout photoGridRelativeLayout = null;

  private SlideFrameLayout libraryFrameLayout = null;
  private SlideFrameLayout projectFrameLayout = null;
  private ScrollView aboutScrollView = null;
  
  private FrameLayout clipFrameLayout = null;

  private SlideFrameLayout photoGridTemplateSelectFrameLayout = null;
  
  private RelativeLayout colorFilterLayout = null;
  private RelativeLayout colorBoostLayout = null;
  private RelativeLayout imageSmoothingLayout = null;
  private RelativeLayout imageSharpenLayout = null;
  private RelativeLayout imageTintLayout = null;
  private ScrollView notificationScrollView = null;
  private ScrollView rateUsLayout = null;
  private int backgroundColor = Color.WHITE;
  private RelativeLayout setBackgroundColorLayout = null;
  private SizeChangeRelativeLayout addTextLayout = null;
  private FrameLayout advImageEditLayout = null;
  private boolean mAdvancedMode = false;
  
  private RotateZoomMoveImageView imageToClipView = null;
  
  private FrameLayout freeDrawLayout = null;
  
  private String mCurProject = null;
   
  private String[] mStrings = null;
  private int[] mResIds = null;
  
  DialogInterface libraryFoldersDialog = null;
  
  private int MENU_LOAD = 0;
	private int MENU_EXPORT = 2;
	private int MENU_FACEBOOK = 3;
	private int MENU_ADVANCED_MODE = 4;
	private int MENU_SCREEN_ORIENTATION = 5;
	private int MENU_SET_BACKGROUND_COLOR = 6;
	private int MENU_ADD_LAYER = 8;
  private int MENU_ADD_IMAGE = 9;
  private int MENU_FROM_LIBRARY = 10;
  private int MENU_TAKE_PHOTO = 11;
  private int MENU_ADD_TEXT = 12;
  private int MENU_FREE_DRAW = 13;
  private int MENU_ADD_PHOTO_GRID = 14;
  private int MENU_LAYER_HEADER = 15;
  
  private boolean mMenuShown = true;
  
  private GenericMenuListView.ViewAdapter menuListViewAdapter = null;
  private GenericMenuListView menuListView = null;
  
  int LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;
        
  private int mX_Offset;
  
  private Handler refreshHandler;
  
  private Looper refreshLooper;
	  
	private String photoName = null; 
	
	int MAX_WINDOW_WIDTH = 0;
  int MAX_WINDOW_HEIGHT = 0;
  
  private Bitmap previewBitmap = null;
  
  private boolean mProjectSelect = true;
  private ProjectGridViewAdapter projectGridViewAdapter = null;
  private GridView projectGridView = null;
  
  private boolean mLibraryFolderSelect = false;
  private boolean mLibraryImageSelect = false;
  
  private LibraryGridViewAdapter libraryGridViewAdapter = null;
  
  int mGlobeLayoutId = 0;

	private com.google.android.gms.ads.InterstitialAd interstitial;
  
  public void displayInterstitial() {
    if (interstitial.isLoaded()) {
      interstitial.show();
    }
  }
  
  protected String fileManagerString;
  protected String selectedImagePath;

	/**
	 * Request codes are compared against the current MENU_* values, which createMenu reassigns per
	 * mode, so a result is matched only if the mode has not changed since the activity was
	 * launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Set only when an image was actually added, so the menu is hidden after a successful add
		// and left alone on cancel.
		boolean bMenuToggle = false;
		  
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("onActitivityResult","requestCode="+requestCode);
		
		if(requestCode == MENU_ADD_IMAGE)
		{
			if (resultCode == RESULT_OK)
	    {
        if (data == null)
        {
          return;
        }

        Uri selectedImageUri = data.getData();
        if (selectedImageUri != null)
        {
          //OI FILE Manager
          fileManagerString = selectedImageUri.getPath();
          
          //MEDIA GALLERY
          selectedImagePath = getPath(selectedImageUri);
          
          String picturePath;
          
	        if(selectedImagePath != null)
	        {
	          picturePath = selectedImagePath;
	        }
	        else
	        {
	          picturePath = fileManagerString;
	        }
	        
	        if(picturePath != null)
	        {
	          if(getCurrentActiveLayer() == null)
	          {
	            newLayer(null);
	          }
	
	          // New images go to the window centre with no rotation, unit scale and full alpha
	          // 255; with 720x1184 that is (360, 592), using integer division.
	          CustomImageViewList newImage = newImageView(picturePath,-1,null,
	                                        new PointF(MAX_WINDOW_WIDTH/2,MAX_WINDOW_HEIGHT/2),
	                                        0.0f,1.0f,1.0f,255,null);
	          addImageToLayer(newImage,getCurrentActiveLayer());
	
	          storeProject(false);
	          
	          bMenuToggle = true;
	        }
        }
	    }
		}
    else if(requestCode == MENU_ADD_PHOTO_GRID)
		{
			if (resultCode == RESULT_OK)
	    {
	      // This branch launches no layer or image itself; the chosen file is handed to the
	      // advanced edit screen for the current template polygon.
	      if (data == null)
        {
          return;
        }
        
        Uri selectedImageUri = data.getData();
        
        if(selectedImageUri != null)
        {
          //OI FILE Manager
          fileManagerString = selectedImageUri.getPath();
          
          //MEDIA GALLERY
          selectedImagePath = getPath(selectedImageUri);
          
          String picturePath;
          
  	      if(selectedImagePath != null)
  	      {
  	        picturePath = selectedImagePath;
  	      }
  	      else
  	      {
  	        picturePath = fileManagerString;
  	      }

  			  if(picturePath != null)
  			  {
  			    // mCurPhotoGridData, mCurTemplate and mCurTemplatePolygon must already be set
  			    // before the picker is started, since the result is written to that slot.
  			    mCurPhotoGridData.nameList[mCurTemplatePolygon] = new String(picturePath);
  	        
  	        createAdvImageEditScreen(picturePath,templates.get(mCurTemplate).polygons[mCurTemplatePolygon]);
  			  }
        }
      }
		}
    else if (requestCode == MENU_TAKE_PHOTO)
		{
      // The camera result carries no path; the image is read from photoName, which must hold the
      // target file before the capture is started.
      switch (resultCode)
      {
      case RESULT_OK:
        {              
          if(getCurrentActiveLayer() == null)
          {
            newLayer(null);
          }

          CustomImageViewList newImage = newImageView(photoName, -1, null,
                                        new PointF(MAX_WINDOW_WIDTH/2,MAX_WINDOW_HEIGHT/2),
                                        0.0f,1.0f,1.0f,255,null);
          addImageToLayer(newImage,getCurrentActiveLayer());

          storeProject(false);                           
          
          bMenuToggle = true;            
          
          break;
        }
        default:
        {
          break;
        }
      }
		}
		  
		if(mMenuShown)
    {
      if(bMenuToggle)
      {
        menuHideShowToggle();
      }
    }
  }
	
	/**
	 * Returns null when the URI's provider has no DATA column or managedQuery returns no cursor,
	 * letting the caller use the URI path instead.
	 */
	private String getPath(Uri uri)
	{		  
    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(uri, projection, null, null, null);
    if(cursor != null)
    {
      int column_index = 0;
      
      try
      {
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
      } catch (IllegalArgumentException e)
      {
        return null;
      }
  
      return cursor.getString(column_index);
    }
    return null;
	}

  @Override
  public void onStart() 
  {
    Log.v("onStart","onStart");
    super.onStart();
    
    // Both values are re-read from the display on every start, so the posted subtraction below
    // never stacks up over repeated starts.
    MAX_WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
    MAX_WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
    
    // Subtract the status bar and title bar once the layout has been measured
    projectGridView.post(new Runnable()
    {        
      public void run()
      {
        Rect rectangle= new Rect();
        Window window= getWindow();
        projectGridView.getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top;
        Log.e("", "ht of sb  bar is "+ statusBarHeight);
        int contentViewTop= 
            window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;
        Log.e("", "ht of title bar is "+ titleBarHeight);        
        
        MAX_WINDOW_HEIGHT -= (titleBarHeight+statusBarHeight);
        
        Log.e("", "window height is "+ MAX_WINDOW_HEIGHT);
      }
    }); 

    
    // Narrow screens give the menu the full width; wider ones 4/5 of it, e.g. 1080 becomes 864.
    if(MAX_WINDOW_WIDTH <= 480)
    {
    	mX_Offset = MAX_WINDOW_WIDTH;
    }
    else
    {
    	mX_Offset = MAX_WINDOW_WIDTH*4/5;
    }
    
    LinearLayout plv = (LinearLayout)findViewById(R.id.menu);
	  ViewGroup.LayoutParams params = plv.getLayoutParams();
	  params.width = mX_Offset;
	  plv.setLayoutParams(params);
    
    params = mDrawer.getLayoutParams();
	  params.width = mX_Offset;
	  mDrawer.setLayoutParams(params);
  }
	
  @Override
  public void onStop() 
  {
    Log.v("onStop","onStop");
    super.onStop();
  }
  
  @Override
  public void onResume()
  {
	  Log.v("onResume","onResume");
	  super.onResume();
	  
	  // The setup below runs only on the first resume after onCreate; mOnCreate is cleared at the
	  // end.
	  if(mOnCreate)
	  {
	    scanPhotoGridData();
	    
	    SharedPreferences config = getSharedPreferences("config", 0);
      // "firstrun" defaults to true, so a missing preference counts as a first run.
      if(config.getBoolean("firstrun", true))
      {
        menuHideShowToggle();
        
        selectProject();
        
        createAboutScreen();
      }
      else
      {
        // Forced to false first so the toggle always starts from a known state.
        mMenuShown = false;
        menuHideShowToggle();
        
        if(mCurProject != null)
        {
          // The current project is unloaded and reloaded so its views are rebuilt for the new
          // layout.
          unloadProject();
          loadProject();
          mOrientationChanged = false;            
        }
        
        if(mProjectSelect)
        {
          selectProject();
        }
      }
      
	    mOnCreate = false;
	    
	    if (mShowNotification) {
	    	createNotificationWindow();
	    }
	    // nextInt(10) returns 0 to 9, so values 0 to 3 give the rate prompt about a 40% chance per
	    // launch unless already rated.
	    int i1 = new Random().nextInt(10);
	    if (!mRated && i1 < 4) {
	    	createRateUsWindow();
	    }
	  } 

	  startAppAd.onResume(); //StartApp
  }
  
  @Override
  public void onPause() {
      super.onPause();
      
      startAppAd.onPause(); // StartApp
      
  }

  
  @Override
  public void onBackPressed()
  {
	  startAppAd.onBackPressed(); //StartApp
	  
      super.onBackPressed();
  }
  
  @Override
	public void onDestroy() 
  {
  	Log.v("onDestroy","onDestroy");
  	super.onDestroy();

  	// Stop the refresh thread's loop and drop the handler so nothing posts to a dead looper.
  	if(refreshLooper != null)
  	{
  	  refreshLooper.quit();
  	  refreshLooper = null;
  	  refreshHandler = null;
  	}

  	if(previewBitmap != null)
  	{
  	  previewBitmap.recycle();
  	  previewBitmap = null;
  	}
      
  	saveConfiguration();

  	System.gc();
  }
  
  @Override 
  public boolean onKeyDown(int keycode, KeyEvent event) 
  {
   	// Both keys are always consumed in the branches below; other keys go to the default handling.
   	if (keycode == KeyEvent.KEYCODE_MENU || keycode == KeyEvent.KEYCODE_BACK) 
  	{
   	  if(keycode == KeyEvent.KEYCODE_BACK)
   	  {
   	    // Back closes only the first open screen in this order, so overlays listed earlier are
   	    // closed before the screens beneath them.
   	    if(getViewVisibility(imageTintLayout))
        {
          destroyImageTintScreen();
          
          return true;
        }
        else if(getViewVisibility(imageSmoothingLayout))
        {
          destroyImageSmoothingScreen();
          
          return true;
        }
        else if(getViewVisibility(imageSharpenLayout))
        {
          destroyImageSharpenScreen();
          
          return true;
        }
        else if(getViewVisibility(colorBoostLayout))
        {
          destroyColorBoostScreen();
          
          return true;
        }
        else if(getViewVisibility(colorFilterLayout))
        {
          destroyColorFilterScreen();
          
          return true;
        }
        else if(getViewVisibility(freeDrawLayout))
        {
          destroyFreeDrawWindow();
          
          return true;
        }
        else if(getViewVisibility(rateUsLayout)) {
        	return true;
        }
       	else if(getViewVisibility(notificationScrollView)) 
       	{
          destroyNotificationWindow();
              
          return true;
       	}
   		  else if(getViewVisibility(aboutScrollView))
   		  {
   		    destroyAboutScreen();
   				  
   				return true;
   			}
   			else if(getViewVisibility(setBackgroundColorLayout))
        {
   			   destroySetBackgroundColorScreen();
   				  
   			  // Re-applies the stored backgroundColor after the colour screen is closed.
   			  setBackgroundColor(backgroundColor);
   				  
   			  return true;
   			}
        else if(getViewVisibility(advImageEditLayout))
        {
          destroyAdvImageEditScreen();
          
          return true;
        }
        else if(getViewVisibility(photoGridTemplateSelectFrameLayout))
        {
          destroyPhotoGridSelectionWindow();
          
          return true;
        }
        else if(getViewVisibility(photoGridRelativeLayout))
        {
          destroyPhotoGridWindow();
          
          return true;
        }
        else if(getViewVisibility(addTextLayout))
        {
          destroyAddTextScreen();
          
          return true;
        }
        else if(getViewVisibility(previewRelativeLayout))
        {
          destroyPreviewScreen();
          
          return true;
        }
        else if(mProjectSelect)
        {
          switchOut(projectFrameLayout);
            
          ImageView frameBackgroundImageView = (ImageView)findViewById(R.id.projectBackground);
          frameBackgroundImageView.setImageDrawable(null);
          
          projectGridViewAdapter.removeAll();
          mProjectSelect = false;
          
          // Leaving project selection with no project open either creates one (when project_num is
          // 0) or opens the first saved project.
          if(mCurProject == null)
          {
            SharedPreferences library = getSharedPreferences("library", 0);
            
            int projectNum = library.getInt("project_num", 0);
            
            if(projectNum == 0)
            {
                newProject();
            }
            else
            {
                mCurProject = new String(library.getString("project_0_name", null));
                 
                loadProject();
            }
          }
          
          return true;
        }
        else if(mLibraryImageSelect)
        {
          // Back from the image grid returns to the folder selection dialog instead of leaving the
          // library.
          switchOut(libraryFrameLayout);
          
          ImageView frameBackgroundImageView = (ImageView)findViewById(R.id.libraryBackground);
          frameBackgroundImageView.setImageDrawable(null);
          
          libraryGridViewAdapter.removeAll();
          mLibraryImageSelect = false;

          libraryFolderSelection(this);
          
          return true;
        }
        else if(mLibraryFolderSelect)
        {
          libraryFoldersDialog.dismiss();

          mLibraryFolderSelect = false;
          mLibraryImageSelect = false;

          return true;
        }
        else if(getViewVisibility(clipFrameLayout))
        {
          imageToClipView.setImageDrawable(null);
          switchOut(clipFrameLayout);

          // Touch handling is turned back on for every view once the clip screen is gone.
          setAllOnTouchEventEnableExclude(null,true,false);
          
          return true;
        }
        else if(mMenuShown) 
        {
          menuHideShowToggle();
          
          return true;
        }
        else
        {
          // Only reached with nothing open; confirming stores the project and finishes, discarding
          // only closes the dialog.
          final CustomDialog dialog = new CustomDialog(this, 
                  getString(R.string.string_dialog_quitAppString));
          dialog.setLeftButton(getString(R.string.string_dialog_confirmString),new CustomDialog.OnButtonClickListener() {
            
            @Override
            public void onClick(View v) {
            	storeProject(false);
                
            	startAppAd.onBackPressed(); // StartApp
            	
              dialog.dismiss();
              finish();
            }
          });
  
          dialog.setRightButton(getString(R.string.string_dialog_discardString), new CustomDialog.OnButtonClickListener() {
            
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          
          dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_popup);
          dialog.show();
          return true;
        }
   	  }
   	  else if(keycode == KeyEvent.KEYCODE_MENU)
   	  {
        // The menu key does nothing while any screen or selection is open, so the menu is never
        // toggled over them.
        if( mProjectSelect ||
            getViewVisibility(imageTintLayout) ||
            getViewVisibility(rateUsLayout) ||
            getViewVisibility(imageSharpenLayout) ||
            getViewVisibility(imageSmoothingLayout) ||
            getViewVisibility(colorBoostLayout) ||
            getViewVisibility(colorFilterLayout) ||
            getViewVisibility(freeDrawLayout) ||
            getViewVisibility(notificationScrollView) ||
            getViewVisibility(aboutScrollView) ||
            getViewVisibility(advImageEditLayout) ||
            getViewVisibility(previewRelativeLayout) ||
            getViewVisibility(clipFrameLayout) ||
            getViewVisibility(setBackgroundColorLayout) ||
            getViewVisibility(addTextLayout) ||
            getViewVisibility(photoGridTemplateSelectFrameLayout) ||
            getViewVisibility(photoGridRelativeLayout) ||
            mLibraryImageSelect)
        {
          // Consumed so the system does not open its own options menu.
          return true; // consume
        }
         
       	menuHideShowToggle();
        
        return true;
   	  }
  	} 
      
  	return super.onKeyDown(keycode, event);
  }
  
  /**
   * Removes every row, including layer rows, from the menu adapter.
   */
  private void clearMenu()
  {
    menuListViewAdapter.removeAll();
  }
  
  /**
   * mStrings and mResIds are parallel arrays and must have equal length: 17 in advanced mode, 15
   * in simple mode. The MENU_* values below must equal the row positions of their entries.
   */
  private void createMenu()
  {
    int j;
    
    // In mResIds, -2 marks a separator row
    if(mAdvancedMode)
    {
    	mStrings = new String[] {
    			getIDString(R.string.string_menu_projects),
    			getIDString(R.string.string_menu_add),
    			getIDString(R.string.string_menu_addLayer),
    			getIDString(R.string.string_menu_addFromAlbum),
    			getIDString(R.string.string_menu_addFromLibrary),
    			getIDString(R.string.string_menu_addFromCamera),
          getIDString(R.string.string_menu_addText),
          getIDString(R.string.string_menu_freeDraw),
          getIDString(R.string.string_menu_addPhotoGrid),
    			getIDString(R.string.string_menu_action),
    			getIDString(R.string.string_menu_actionSaveImage),
    			getIDString(R.string.string_menu_actionPostImage),
    			getIDString(R.string.string_menu_actionSimpleMode),
    			getIDString(R.string.string_menu_actionOrientation),
    			getIDString(R.string.string_menu_actionBackgroundColor),
    			getIDString(R.string.string_menu_layer),
    			getIDString(R.string.string_menu_about)
  	    };
  
  		mResIds = new int[] {
  				R.drawable.menu_icon_project,
  				-2,
          R.drawable.menu_icon_add_layer,
          R.drawable.menu_icon_add_image,
          R.drawable.menu_icon_library,
          R.drawable.menu_icon_camera,
          R.drawable.menu_icon_add_text,
          R.drawable.menu_icon_hand_drawing,
          R.drawable.menu_icon_photo_grid,
  				-2,
  				R.drawable.menu_icon_export,
  				R.drawable.menu_icon_share,
  				R.drawable.menu_icon_user_mode,
  				R.drawable.menu_icon_orientation,
  				R.drawable.menu_icon_background_color,
  				-2,
  				R.drawable.menu_icon_about
  	    };
  		
  		// Index 1 is the "add" separator, so the add actions start at 2.
  		MENU_LOAD = 0;
  		MENU_ADD_LAYER = 2;
  	  MENU_ADD_IMAGE = 3;
  	  MENU_FROM_LIBRARY = 4;
  	  MENU_TAKE_PHOTO = 5;
  	  MENU_ADD_TEXT = 6;
  	  MENU_FREE_DRAW = 7;
  	  MENU_ADD_PHOTO_GRID = 8;
  	  MENU_EXPORT = 10;
  	  MENU_FACEBOOK = 11;
  	  MENU_ADVANCED_MODE = 12;
  	  MENU_SCREEN_ORIENTATION = 13;
  	  MENU_SET_BACKGROUND_COLOR = 14;
  	  MENU_LAYER_HEADER = 15;
  	  
  	  // Layer rows are appended after the layer header, starting at 16.
  	  LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1; 
    }
    else
    {
    	mStrings = new String[] {
    			getIDString(R.string.string_menu_projects),
    			getIDString(R.string.string_menu_add),
    			getIDString(R.string.string_menu_addFromAlbum),
    			getIDString(R.string.string_menu_addFromLibrary),
          getIDString(R.string.string_menu_addFromCamera),
    			getIDString(R.string.string_menu_addText),
          getIDString(R.string.string_menu_freeDraw),
          getIDString(R.string.string_menu_addPhotoGrid),
    			getIDString(R.string.string_menu_action),
    			getIDString(R.string.string_menu_actionSaveImage),
    			getIDString(R.string.string_menu_actionPostImage),
    			getIDString(R.string.string_menu_actionAdvancedMode),
    			getIDString(R.string.string_menu_actionOrientation),
    			getIDString(R.string.string_menu_actionBackgroundColor),
    			getIDString(R.string.string_menu_about)
	      };
  
  		mResIds = new int[] {
  				R.drawable.menu_icon_project,
  				-2,
          R.drawable.menu_icon_add_image,
          R.drawable.menu_icon_library,
          R.drawable.menu_icon_camera,
          R.drawable.menu_icon_add_text,
          R.drawable.menu_icon_hand_drawing,
          R.drawable.menu_icon_photo_grid,
  				-2,
  				R.drawable.menu_icon_export,
  				R.drawable.menu_icon_share,
  				R.drawable.menu_icon_user_mode,
  				R.drawable.menu_icon_orientation,
  				R.drawable.menu_icon_background_color,
  				R.drawable.menu_icon_about
	      };
  		
  		MENU_LOAD = 0;
  		MENU_ADD_IMAGE = 2;
  		MENU_ADD_LAYER = 2;
  	  MENU_FROM_LIBRARY = 3;
  	  MENU_TAKE_PHOTO = 4;
  	  MENU_ADD_TEXT = 5;
  	  MENU_FREE_DRAW = 6;
  	  MENU_ADD_PHOTO_GRID = 7;
  	  MENU_EXPORT = 9;
  	  MENU_FACEBOOK = 10;
  	  MENU_ADVANCED_MODE = 11;
  	  MENU_SCREEN_ORIENTATION = 12;
  	  MENU_SET_BACKGROUND_COLOR = 13;
  	  MENU_LAYER_HEADER = 13;
  	  
  	  // With MENU_LAYER_HEADER at 13 this gives 14.
  	  LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;
    }
    
    for(j=0;j<mStrings.length;j++)
    {
      GenericMenuListView.Item item;
      
      item = menuListView.new Item();
      // Every item gets the same id, mGlobeLayoutId.
      item.id = mGlobeLayoutId;
      item.text = mStrings[j];
      
      // A separator row becomes type 1 with no icon (resId -1); every other row is type 0 with its
      // drawable.
      if(mResIds[j] == -2)
      {
      	item.type = 1;
      	item.resId = -1;
      }
      else
      {
      	item.type = 0;
      	item.resId = mResIds[j];
      }
      
      menuListViewAdapter.addItem(item);
    }
  }
  
}
