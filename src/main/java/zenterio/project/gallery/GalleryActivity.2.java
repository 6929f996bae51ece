package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends Activity 
{
	private StartAppAd startAppAd = new StartAppAd(this);

	
	private Interstitial smaatoInterstitial;
	
	private InterstitialAd interstitial;
	private AdView adMobView;
	
	
	/**
	 * Per-layer record that holds the layer's images, its frame layout, its label and its state
	 * flags. id stays -1 until one is assigned. bEnableOnTouch false means the layer is locked.
	 */
	private class SlideFrameLayoutList
	{
		ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
		SlideFrameLayout				mHandleFrameLayout;
        String    						mLabelString = null;
        int                             id = -1;
        boolean                         bSelected = false;
        boolean                         bViewOnly = false;
        boolean                         bEnableOnTouch = true;
        
        /**
         * The label is copied; a null label stays null.
         */
        public SlideFrameLayoutList(String str){if (str != null) mLabelString = new String(str);}
	};
	private CustomViewFlipper 			viewFlipper = null;
	private MyBitmap 					myBitmap = null;
	
	private String						MARKET_PRO_URL = null;
	private static final String 		AMAZON_APPSTORE_PRO_URL = new String("http://www.amazon.com/gp/mas/dl/android?p=zenterio.project.photoBoothPro");
	private static final String 		ANDROID_MARKET_PRO_URL = new String("market://details?id=zenterio.project.photoBoothPro");
	private String						MARKET_URL = null;
	private static final String 		AMAZON_APPSTORE_URL = new String("http://www.amazon.com/gp/mas/dl/androidp=zenterio.project.gallery");
	private static final String 		ANDROID_MARKET_URL = new String("market://details?id=zenterio.project.gallery");
	
	private boolean	mAmazonBuild = false;
	
	
	private MultiDirectionSlidingDrawer mDrawer = null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
      
		setContentView(R.layout.main);
		
		
		smaatoInterstitial = new Interstitial(GalleryActivity.this);
		/* Initializes a new InterstitialAdListener. */
		smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener()
		{
			public void onWillShow() {}

			public void onWillOpenLandingPage() {}

			public void onWillClose() {}

			// The Smaato interstitial is shown as soon as it finishes loading.
			public void onReadyToShow()	
			{
				smaatoInterstitial.show();
			}

			public void onFailedToLoadAd() {}
		});
		/* Set the PublisherId provided by smaato. */
		smaatoInterstitial.getAdSettings().setPublisherId(0);
		/* Set the  AdSpaceId provided by smaato. */
		smaatoInterstitial.getAdSettings().setAdspaceId(0);
		/* Loads an interstitial; it is shown once ready */
		smaatoInterstitial.asyncLoadNewBanner();
		
		
		final Context context = this;
		Log.v("onCreate","onCreate");
		myBitmap = new MyBitmap(context.getApplicationContext());
		myColorFilter = new ColorFilter(context.getApplicationContext());

		
		createPhotoGridTemplates();
		
		// Only the free build loads and shows ads. The AdMob interstitial is displayed from
		// onAdLoaded, as soon as it arrives.
		if (mFreeBuild)
		{
			setTitle(getIDString(R.string.app_name));
			
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			

			// view to be used to display either ad
			adMobView = (AdView)this.findViewById(R.id.adMobView);
	        
			AdRequest adRequest = new AdRequest.Builder().build();
			// load regular ad
			adMobView.loadAd(adRequest);
	
			// load interstitial ad
			interstitial.loadAd(adRequest);
	
			interstitial.setAdListener(new AdListener() 
			{
				@Override 
				public void onAdLoaded() 
				{
					displayInterstitial();
				}
			});	
	        
	        
			startAppAd.showAd(); // show the ad
			startAppAd.loadAd(); // load the next ad
		}
		else
			setTitle(getIDString(R.string.app_name_pro));
		
		// The store links are chosen once per run, depending on which store this build targets.
		if (mAmazonBuild)
		{
			MARKET_PRO_URL = new String(AMAZON_APPSTORE_PRO_URL);
			MARKET_URL = new String(AMAZON_APPSTORE_URL);
		}
		else
		{
			MARKET_PRO_URL = new String(ANDROID_MARKET_PRO_URL);
			MARKET_URL = new String(ANDROID_MARKET_URL);
		}
		
		
		libraryFrameLayout = (SlideFrameLayout) findViewById(R.id.libraryLayout);
		projectFrameLayout = (SlideFrameLayout) findViewById(R.id.projectLayout);

		clipFrameLayout = (FrameLayout) findViewById(R.id.clipWindowLayout);
		imageToClipView = (RotateZoomMoveImageView) findViewById(R.id.imageToClipView); 
		
		mainBackgroundLinearLayout = (SlideLinearLayout) findViewById(R.id.mainbkg);
		backgroundColorView = (ImageView) findViewById(R.id.backgroundColorView);
		backgroundColorView.setBackgroundColor(Color.WHITE);
		
		mainFrameLayout = (SlideFrameLayout) findViewById(R.id.main);

        freeDrawLayer = (ImageView) findViewById(R.id.freeViewLayer); 
			
		mSwitchInTrackAnim = AnimationUtils.loadAnimation(context, R.anim.switch_in);
		mSwitchOutTrackAnim = AnimationUtils.loadAnimation(context, R.anim.switch_out);

		projectGridView = (GridView) findViewById(R.id.projectGridView);			
		menuListView = (GenericMenuListView) findViewById(R.id.menuList);			
		
		libraryGridView = (GridView) findViewById(R.id.libraryGridView);

		// tempBackgroundColor is copied only after loadConfiguration, so it starts from the saved
		// color rather than the white default.
		loadConfiguration();
		tempBackgroundColor = backgroundColor;
			
		projectGridViewAdapter = new ProjectGridViewAdapter(this);
		projectGridView.setAdapter(projectGridViewAdapter);
	
		libraryGridViewAdapter = new LibraryGridViewAdapter(this);
		libraryGridView.setAdapter(libraryGridViewAdapter);
		
		
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    
	    // These convert the thresholds from 160-dpi units to pixels for this screen, and the added
	    // 0.5 rounds before the int cast. At 240 dpi the distance is 120*240/160 = 180 px, the
	    // off-path limit is 375 px and the velocity is 300 px/s. At 160 dpi the base values are
	    // used unchanged.
	    REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
		
		
		
		// gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Touches on the clip image are consumed here and never reach the swipe detector.
				if (v == imageToClipView)
					return true;
                return gestureDetector.onTouchEvent(event);
            }
        };

		
		// route grid view touches to the gesture detector
		libraryGridView.setOnTouchListener(gestureListener);

        
		// This curve overshoots and then settles. With f = 1.55t - 1.1, t = 0 gives 1.2 - 1.21 =
		// -0.01, and the peak of 1.2 comes where f = 0 (t ≈ 0.71). At t = 1 it gives 1.2 - 0.2025
		// ≈ 1.0, so the track passes its target by about 20% before coming back.
		mSwitchInTrackAnim.setInterpolator(new Interpolator() 
		{
			public float getInterpolation(float t) 
			{
				// Pushes past the target area, then snaps back into
				// place.
				float f = 1.55f * t - 1.1f;
				return 1.2f - f * f;
			}
		});

		mSwitchOutTrackAnim.setInterpolator(new Interpolator() 
		{
			public float getInterpolation(float t)
			{
				// Pushes past the target area, then snaps back into
				// place.
				float f = 1.55f * t - 1.1f;
				return 1.2f - f * f;
			}
		});



		menuListView.setEnabled(false);
		
		// ViewAdapter is an inner class of GenericMenuListView, so it can only be built once
		// menuListView has been found.
		menuListViewAdapter = menuListView.new ViewAdapter(this);
		menuListView.setAdapter(menuListViewAdapter);
		createMenu();
	
		
		menuListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0xFF000000,0xFF808080,0xFF000000}));
		// This must follow setDivider, because ListView.setDivider resets the divider height to
		// the drawable's intrinsic height. A height of 0 keeps the rows touching.
		menuListView.setDividerHeight(0);
		
		
		
		
		menuListView.setOnExtendedItemLongClickListener(new GenericMenuListView.OnExtendedItemLongClickListener() 
		{
			public boolean OnExtendedItemLongClickListener(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) 
			{
				// Row 0 saves the project. Any row from LAYER_ID_START_INDEX up to the adapter
				// count exports just that layer as preview mode 2. Rows in between are ignored,
				// and the handler always consumes the long click.
				if (arg2 == 0)
				{
					storeProject(false);
					
					Toast.makeText(arg0.getContext(), getIDString(R.string.string_message_projectSave), Toast.LENGTH_LONG).show();
				}
				else
				{
					final int count = menuListViewAdapter.getCount();
					for (int index = LAYER_ID_START_INDEX; index < count; index++)
					{

						if (arg2 == index)
						{
							SlideFrameLayout layoutToExport = getLayoutByIndex(arg2);
							if (layoutToExport != null)
							{
								Bitmap captureBitmap = slideFrameLayoutCapture(layoutToExport);
								showPreviewWindow(captureBitmap, 2);
							}
							break;
						}
					}
				}

				return true;
			}
		});
		
		menuListView.setOnExtendedItemClickListener(new GenericMenuListView.OnExtendedItemClickListener()
		{
			public boolean OnExtendedItemClickListener(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) 
			{
        		// arg3 carries the action code of the extended click, and arg2 the row. 0 toggles
        		// visibility, 1 toggles the lock, 2 deletes after confirmation, 3 swaps with the
        		// row below, 4 swaps with the row above, and -1 makes the row the active layer.
        		// Any other code does nothing.
        		if (arg3 == 0)
        		{
        			SlideFrameLayout slideFrameLayoutItem = getLayoutByIndex(arg2);
        			if (slideFrameLayoutItem != null)
        			{
	        			// Only VISIBLE and INVISIBLE are swapped; a GONE layer stays as it is.
	        			switch(slideFrameLayoutItem.getVisibility())
	        			{
	        			case View.VISIBLE:
	        				slideFrameLayoutItem.setVisibility(View.INVISIBLE);
	        				break;
	        			case View.INVISIBLE:
	        				slideFrameLayoutItem.setVisibility(View.VISIBLE);
	        				break;
	        			default:
	        				break;
	        			}
        			}
        		}
        		else if (arg3 == 1)
        		{
        			SlideFrameLayout slideFrameLayoutItem = getLayoutByIndex(arg2);
        			if (slideFrameLayoutItem != null)
        			{
        				// lock/unlock layer
        				SlideFrameLayoutList slideFrameLayoutList = getLayerByLayout(slideFrameLayoutItem);
        				
        				// The flag is flipped first, then applied to the layer's views, so the two
        				// always agree.
        				slideFrameLayoutList.bEnableOnTouch = !slideFrameLayoutList.bEnableOnTouch;
        								
        				setLayerOnTouchEventEnable(slideFrameLayoutList, slideFrameLayoutList.bEnableOnTouch);
        			}
        		}		        		
        		else if (arg3 == 2)
        		{
        			// The row index and layout are taken when the row is clicked. The dialog
        			// callback looks the layer up again only when the user confirms.
        			final int layerToRemove = arg2;
        			
        			final SlideFrameLayout layoutToRemove = getLayoutByIndex(arg2);
        			if (layoutToRemove != null)
        			{
					    AlertDialog alertDialog = new AlertDialog.Builder(arg1.getContext())
					    .setTitle(getIDString(R.string.string_dialog_deleteLayerString))
					    .setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int whichButton) 
					        {
     		            			SlideFrameLayoutList layerToDelete = getLayerByLayout(layoutToRemove);
     		            			deleteLayer(layerToDelete, layerToRemove);
					        }
					    })
					    .setNegativeButton(getIDString(R.string.string_dialog_discardString), null)
					    .create();
					    alertDialog.show();  		        			}
        		}
        		else if (arg3 == 3)
        		{
					// A layer moves down only when there is a row after it in the menu.
					if (arg2+1 < menuListViewAdapter.getCount())
					{
						final int swapId1 = arg2;
						final int swapId2 = arg2 + 1;
						
						swapLayers(swapId1, swapId2);
					}
        		}
        		else if (arg3 == 4)
        		{
					// A layer moves up only when the row above is still a layer row, not the
					// header at LAYER_ID_START_INDEX - 1.
					if (arg2 > LAYER_ID_START_INDEX)
					{
						final int swapId1 = arg2;
						final int swapId2 = arg2 - 1;
						
						swapLayers(swapId1, swapId2);
					}		        			
        		}
        		else if (arg3 == -1)
        			setActiveLayer(arg2);

		        return false;
			}
		});
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				if (arg2 == MENU_LOAD)
				{
					selectProject();
				}
				else if (arg2 == MENU_EXPORT)
				{	
	        		// The toast is only a warning; freezing and capturing go ahead either way.
	        		// Preview mode 0 is export, 1 is Facebook and 2 is single-layer export.
	        		if (getVisibleImageNumber() == 0)
	        			Toast.makeText(arg1.getContext(), getIDString(R.string.string_error_emptyScen), Toast.LENGTH_LONG).show();
        		
	        		freezeAllImages();
	        		
	    			Bitmap captureBitmap = slideFrameLayoutCapture(null);
	    			showPreviewWindow(captureBitmap, 0);
				}
				else if (arg2 == MENU_FACEBOOK)
				{	
	        		if (getVisibleImageNumber() == 0)
	        			Toast.makeText(arg1.getContext(), getIDString(R.string.string_error_emptyScen), Toast.LENGTH_LONG).show();
        		
	        		freezeAllImages();
	        		
	    			Bitmap captureBitmap = slideFrameLayoutCapture(null);
	    			showPreviewWindow(captureBitmap, 1);
				}
				else if (arg2 == MENU_ADVANCED_MODE)
				{
					// The order matters here. The project is stored before it is unloaded, and the
					// old menu is cleared before the mode flips, so that createMenu builds the
					// entries for the new mode before the project is loaded back.
					storeProject(false);
					
					unloadProject();
					clearMenu();
					
					mAdvancedMode = !mAdvancedMode;
					
					createMenu();
					loadProject();
				}
				else if (arg2 == MENU_ADD_LAYER && mAdvancedMode)
				{
					freezeAllImages();
					newLayer(null);
				}

				else if (arg2 == MENU_SCREEN_ORIENTATION)
				{
	        		freezeAllImages();
        		
	        		// true requests landscape and false requests portrait.
	        		mProjectOrientation = !mProjectOrientation;
				  
					setRequestedOrientation(mProjectOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
					mOrientationChanged = true;
				}
				else if (arg2 == MENU_SET_BACKGROUND_COLOR)
				{
	        		freezeAllImages();
	        		
					createSetBackgroundColorScreen();
					menuHideShowToggle();
				}				
				else if (arg2 == MENU_ADD_TEXT)
				{
	        		// layerEditable codes: 0 means editable, 1 invisible, 2 locked, 3 both. Any
	        		// nonzero code blocks the action and picks the matching suffix for the
	        		// message.
	        		int layerEditable = layerEditable(getCurrentActiveLayer());
	        		if (layerEditable != 0)
	        		{
	        			String errorMessage = new String(getIDString(R.string.string_error_textNotAdded) + getCurrentActiveLayer().mLabelString);
	        			switch (layerEditable)
	        			{
	        			case 1:
	        				errorMessage += getIDString(R.string.string_error_invisible);
	        				break;
	        			case 2:
	        				errorMessage += getIDString(R.string.string_error_lock);
	        				break;
	        			case 3:
	        				errorMessage += getIDString(R.string.string_error_both);
	        				break;
	        			default:
	        				break;
	        			}
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(arg1.getContext())
						.setTitle(errorMessage)
						.setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.create();

	        			alertDialog.show();
	        		}
	        		else
	        		{
	        			freezeAllImages();
	        			createAddTextScreen(null);
	        			menuHideShowToggle();
	        		}
				}
				else if (!mNoFreeDraw && arg2 == MENU_FREE_DRAW)
				{
	        		freezeAllImages();
	        		
					createFreeDrawWindow();
					menuHideShowToggle();
        		}
				else if (arg2 == MENU_ADD_PHOTO_GRID)
				{
	        		freezeAllImages();
	        		
					createPhotoGridSelectionWindow();

					menuHideShowToggle();
				}
				else if (arg2 == MENU_ADD_IMAGE)
				{
	        		int layerEditable = layerEditable(getCurrentActiveLayer());
	        		if (layerEditable != 0)
	        		{
	        			String errorMessage = new String(getIDString(R.string.string_error_textNotAdded) + getCurrentActiveLayer().mLabelString);
	        			switch (layerEditable)
	        			{
	        			case 1:
	        				errorMessage += getIDString(R.string.string_error_invisible);
	        				break;
	        			case 2:
	        				errorMessage += getIDString(R.string.string_error_lock);
	        				break;
	        			case 3:
	        				errorMessage += getIDString(R.string.string_error_both);
	        				break;
	        			default:
	        				break;
	        			}
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(arg1.getContext())
						.setTitle(errorMessage)
						.setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.create();

	        			alertDialog.show();
	        		}
	        		else
	        		{
	        			freezeAllImages();
	        			
	        			Intent intent = new Intent();
	        			intent.setType("image/*");
	        			intent.setAction(Intent.ACTION_GET_CONTENT);
	        			// The menu position doubles as the request code, so results come back
	        			// tagged MENU_ADD_IMAGE (9).
	        			startActivityForResult(Intent.createChooser(intent, "Select Picture"), MENU_ADD_IMAGE);
	        		}
				}
				
				else if (arg2 == MENU_FROM_LIBRARY)
				{
	        		int layerEditable = layerEditable(getCurrentActiveLayer());
	        		if (layerEditable != 0)
	        		{
	        			String errorMessage = new String(getIDString(R.string.string_error_imageNotAdded) + getCurrentActiveLayer().mLabelString);
	        			switch (layerEditable)
	        			{
	        			case 1:
	        				errorMessage += getIDString(R.string.string_error_invisible);
	        				break;
	        			case 2:
	        				errorMessage += getIDString(R.string.string_error_lock);
	        				break;
	        			case 3:
	        				errorMessage += getIDString(R.string.string_error_both);
	        				break;
	        			default:
	        				break;
	        			}
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(arg1.getContext())
						.setTitle(errorMessage)
						.setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.create();

	        			alertDialog.show();
	        		}
	        		else
	        		{
	        			freezeAllImages();

	        			libraryFolderSelection(arg1.getContext());
	        		}
				}
				else if (arg2 == MENU_TAKE_PHOTO)
				{
	        		int layerEditable = layerEditable(getCurrentActiveLayer());
	        		if (layerEditable != 0)
	        		{
	        			String errorMessage = new String(getIDString(R.string.string_error_imageNotAdded) + getCurrentActiveLayer().mLabelString);
	        			switch (layerEditable)
	        			{
	        			case 1:
	        				errorMessage += getIDString(R.string.string_error_invisible);
	        				break;
	        			case 2:
	        				errorMessage += getIDString(R.string.string_error_lock);
	        				break;
	        			case 3:
	        				errorMessage += getIDString(R.string.string_error_both);
	        				break;
	        			default:
	        				break;
	        			}
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(arg1.getContext())
						.setTitle(errorMessage)
						.setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() 
						{
						    public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.create();

	        			alertDialog.show();
	        		}
	        		else
	        		{
		        		freezeAllImages();
		        		
						Date nowDateTime = new Date();


						// The name follows yyyyMMdd_HHmmss. Date.getYear counts from 1900 and
						// getMonth from 0, hence the +1900 and +1. Two shots in the same second
						// produce the same path. The name is kept in a field because, with
						// EXTRA_OUTPUT, the camera writes the image to this path and does not
						// return it in the result data.
						photoName = new String();
						photoName += String.format(photoPath + "/%04d%02d%02d_%02d%02d%02d.jpg", nowDateTime.getYear() + 1900, nowDateTime.getMonth() + 1, nowDateTime.getDate(),
								nowDateTime.getHours(), nowDateTime.getMinutes(), nowDateTime.getSeconds());
						
						File photo = new File(photoName);
						Uri uriImagePath = Uri.fromFile(photo);

						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						i.putExtras(i);
						i.putExtra(MediaStore.EXTRA_OUTPUT, uriImagePath);
						// The request code is MENU_TAKE_PHOTO (11).
						startActivityForResult(i, MENU_TAKE_PHOTO);
	        		}
				}
				else if (arg2 == menuListView.getCount() - 1)
				{
					storeProject(false);
					
					createAboutScreen();
				}
			}
		});
			
		// The return values of mkdirs are ignored, so the code relies on the directories existing
		// or being created.
		albumPathString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/PhotoBooth";
		File albumPath = new File(albumPathString);
		albumPath.mkdirs();

		// thumbnail path
		thumbnailPath = new File(Environment.getExternalStorageDirectory() + "/ExampleMaker/PhotoBooth/thumbnail/");
		thumbnailPath.mkdirs();

		// photoPath is assigned here, after the listener that reads it is registered. This holds
		// only because clicks cannot arrive before onCreate returns.
		photoPath = Environment.getExternalStorageDirectory() + "/ExampleMaker/PhotoBooth/";
		File photoPathFile = new File(photoPath);
		photoPathFile.mkdirs();
        
		mOnCreate = true;

		
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		// While the drawer is open, the menu takes input: the flipper is hidden and touch on the
		// layers is switched by setAllOnTouchEventEnableExclude. Closing the drawer reverses each
		// of these steps.
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() 
		{
			@Override
			public void onDrawerOpened() 
			{
				mMenuShown = true;
				
				menuListView.setEnabled(true);
				if (viewFlipper != null)
					viewFlipper.setVisibility(View.GONE);
				setAllOnTouchEventEnableExclude(null, false, true);
			}
		});

		mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() 
		{
			public void onDrawerClosed() 
			{
				mMenuShown = false;
				
				menuListView.setEnabled(false);

				if (viewFlipper != null)
				{
					viewFlipper.setVisibility(View.VISIBLE);
					viewFlipper.getCurrentView();
				}
				setAllOnTouchEventEnableExclude(null, true, false);
			}
		});
	}
	
	
	// gesture detection		
	private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;

    private ProjectGridViewAdapter projectGridViewAdapter = null;
    private GridView projectGridView = null;

	private LibraryGridViewAdapter libraryGridViewAdapter = null;
	private GridView libraryGridView = null;

	private boolean		mFreeBuild = true;
	private boolean  	mNoFreeDraw = false;
	
	private boolean     mOrientationChanged = false;
	private boolean 	mOnCreate = false;
	
	private GestureDetector gestureDetector = null;
	
	
	private View.OnTouchListener gestureListener = null;

	private SlideFrameLayout libraryFrameLayout = null;
	private SlideFrameLayout projectFrameLayout = null;
	
	private FrameLayout clipFrameLayout = null;
	
	private SlideLinearLayout mainBackgroundLinearLayout = null;
	
	private ImageView backgroundColorView = null;
	
	private SlideFrameLayout mainFrameLayout = null;
	
	private int backgroundColor = Color.WHITE;
	private int tempBackgroundColor = Color.WHITE;
	
	private boolean mAdvancedMode = false;

	private RotateZoomMoveImageView imageToClipView = null;
	
	private ImageView freeDrawLayer = null;



	private Animation mSwitchInTrackAnim = null;
	private Animation mSwitchOutTrackAnim = null;
	
	private boolean mProjectOrientation = false;
	
	private ColorFilter myColorFilter = null;
	
	/**
	 * These are list positions compared directly with the clicked row. Positions 1 and 7 have no
	 * branch in the item click handler.
	 */
	private int 	MENU_LOAD = 0;
	private int 	MENU_EXPORT = 2;

	private int 	MENU_FACEBOOK = 3;
	
	private int 	MENU_ADVANCED_MODE = 4;
	private int 	MENU_SCREEN_ORIENTATION = 5;
	private int 	MENU_SET_BACKGROUND_COLOR = 6;


	
	private int 	MENU_ADD_LAYER = 8;
	private int 	MENU_ADD_IMAGE = 9;
	private int 	MENU_FROM_LIBRARY = 10;
	private int 	MENU_TAKE_PHOTO = 11;

	private int 	MENU_ADD_TEXT = 12;
	
	private int 	MENU_FREE_DRAW = 13;
	
	private int 	MENU_ADD_PHOTO_GRID = 14;

	/**
	 * This starts true to match the drawer's initial open state assumed at startup.
	 */
	private boolean mMenuShown = true;
	
	private GenericMenuListView.ViewAdapter menuListViewAdapter = null;
	private GenericMenuListView menuListView = null;

	
	
	/**
	 * Layer rows begin right after the layer header row in the menu list.
	 */
	int LAYER_ID_START_INDEX =  MENU_LAYER_HEADER + 1; 
	
	protected File thumbnailPath;	
	
	protected String photoPath;
	
	private String photoName = null;

	private String albumPathString = null;

}
