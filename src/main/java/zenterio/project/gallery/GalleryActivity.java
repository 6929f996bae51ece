/*
 * Runs a layered photo-collage editor: a slide-out menu adds images from the album, the camera or
 * bundled library drawables, plus text, free drawing and photo grids, into layers stacked inside
 * mainFrameLayout, and saves or loads whole projects through SharedPreferences. Each placed image
 * is a CustomImageViewList handle that keeps its source (file path, resource id or text), an
 * ImageEffects record and a history of zoom and rotate actions. loadImageByPath rebuilds the
 * bitmap from the source and effects, and updateImageViewList swaps in a freshly built view
 * whenever an effect changes. Layers are tied to menu rows by id, and the layer rows start at
 * LAYER_ID_START_INDEX, newest first. Overlay screens are inflated into the content root's first
 * FrameLayout and disable image touches while open; their destroy methods restore those touches,
 * and the Back key closes whichever overlay is up in a fixed order.
 */
package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GalleryActivity extends Activity {

    /**
     * State of the photo grid being edited. nameList holds, for each template polygon, the path of
     * the image placed in it, or null while that polygon is empty. gridName is the saved grid file
     * (set only when an existing grid is loaded), and templateIndex points into templates.
     */
    class PhotoGridData {
        String[] nameList = null;
        String gridName = null;
        int templateIndex = -1;
    }

    // Current window size, refreshed from MAX_WINDOW_WIDTH / MAX_WINDOW_HEIGHT on each query.
    class ScreenDimension {
        int width = MAX_WINDOW_WIDTH;
        int height = MAX_WINDOW_HEIGHT;

        public ScreenDimension() {
        }

        /**
         * Rereads the outer fields on every call. The initial values are taken during
         * construction, while MAX_WINDOW_WIDTH and MAX_WINDOW_HEIGHT are still 0 because onStart
         * sets them later. The single screenDimension instance is what the image views receive in
         * their setImageBitmap calls.
         */
        public ScreenDimension getDimension() {
            width = MAX_WINDOW_WIDTH;
            height = MAX_WINDOW_HEIGHT;
            return this;
        }
    }

    /**
     * One layer: the frame layout that draws it, the handles of the images placed in it, its label
     * and the id that links it to a menu row. getCurrentActiveLayer returns the first layer whose
     * bSelected is set, and newLayer and setActiveLayer clear the old flag before setting a new
     * one.
     */
    private class SlideFrameLayoutList {
        SlideFrameLayout mHandleFrameLayout;
        ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
        String mLabelString = null;
        /**
         * Starts as INVALID_LAYOUT_ID until an id is assigned.
         */
        int id = INVALID_LAYOUT_ID;
        /**
         * Marks the active layer, which is where added images go. storeProjectToLibrary saves its
         * list index under "active".
         */
        boolean bSelected = false;
        boolean bViewOnly = false;
        /**
         * False means the layer is locked: setLayerOnTouchEventEnable turns touch off for all its
         * images, and storeProjectToLibrary writes layer_<i>_enable = false only in that case.
         */
        boolean bEnableOnTouch = true;

        /**
         * A null label leaves mLabelString null. newLayer always passes a name, either "L<n>" or
         * the stored one.
         */
        public SlideFrameLayoutList(String label) {
            if (label != null) {
                mLabelString = new String(label);
            }
        }
    }

    /**
     * One photo grid layout read from photo_grid_templates.csv. Each polygon's vertices are
     * fractions of whatever size the grid is drawn at.
     */
    class Template {
        Polygon[] polygons = null;
        String name = null;
    }

    private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_AD_UNIT_ID";

    protected String fileManagerString;

    protected String selectedImagePath;

    /**
     * Ad object bound to this activity. onResume, onPause and onBackPressed forward to it, and the
     * quit dialog calls its onBackPressed too.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Null-checked in the drawer listeners. When set, it is hidden while the menu drawer is open
     * and shown again once the drawer closes.
     */
    private CustomViewFlipper viewFlipper = null;

    private Handler refreshHandler;

    private Looper refreshLooper;

    /**
     * onCreate copies one of the store URL constants into each of these fields according to
     * mAmazonBuild. MARKET_PRO_URL backs the upgrade links in the about and notification screens,
     * and MARKET_URL backs the rate prompt.
     */
    private String MARKET_PRO_URL = null;

    private String MARKET_URL = null;

    /**
     * Build switches. mFreeBuild turns on the ads, the free title and the upgrade links.
     * mNoFreeDraw stops the free draw menu row from opening its window. mNoImageProcess is read
     * nowhere in this class.
     */
    private boolean mFreeBuild = true;

    private boolean mNoFreeDraw = false;

    private boolean mAmazonBuild = false;

    private boolean mNoImageProcess = false;

    private boolean mRated = false;

    private boolean mShowNotification = true;

    /**
     * Set whenever a requested orientation change is issued (the menu row, project load, a
     * landscape photo grid), and cleared by onResume after it reloads the project.
     */
    private boolean mOrientationChanged = false;

    /**
     * True from onCreate until the first onResume has run. The project reload and the startup
     * prompts therefore happen once per creation and not on every resume.
     */
    private boolean mOnCreate = false;

    /**
     * These hold the effects and bitmap in progress while applyImageEffects runs, and are cleared
     * again before it returns.
     */
    private boolean mbProcessingImage = false;

    private ImageEffects gImageEffects = null;

    private Bitmap gImageEffectsBitmap = null;

    private MultiDirectionSlidingDrawer mDrawer = null;

    private AdView adView = null;

    /**
     * Filled once in onCreate by createPhotoGridTemplates. templateNames is a parallel array of
     * the same length, and it feeds the template picker.
     */
    private ArrayList<Template> templates = new ArrayList<Template>();

    private String[] templateNames = null;

    /**
     * Index into templates of the grid being edited. mCurTemplatePolygon is the polygon the last
     * grid touch hit, and onActivityResult uses it to know which slot receives the picked image.
     */
    private int mCurTemplate = 0;

    private int mCurTemplatePolygon = 0;

    /**
     * One flag per polygon of the current template, true once the polygon holds an image. On
     * confirm, polygons still false are cleared to transparent and counted to detect an empty
     * grid.
     */
    private boolean[] mCurTemplateSelectedPolygon = null;

    private PhotoGridData mCurPhotoGridData = null;

    /**
     * Filled during field initialisation: system .ttf files first, then the fonts bundled in
     * assets. Entries starting with "fonts/" are loaded from assets, and any other entry from the
     * file system. A saved facePos is an index into this list, so it depends on this order.
     */
    private List<String> fontNames = readAllFonts();

    private GestureDetector gestureDetector = null;

    private View.OnTouchListener gestureListener = null;

    // text
    private int lastTextColor = Color.BLACK;

    /**
     * Text size in pixels, applied with COMPLEX_UNIT_PX. Together with lastTextColor and
     * lastTextFacePos it carries the last used text settings into the next add-text screen.
     */
    private int lastTextSize = 20;

    private int lastTextFacePos = 0;

    private ScreenDimension screenDimension = new ScreenDimension();

    /**
     * Each overlay field below is non-null only while its screen is attached; the matching destroy
     * method sets it back to null. getViewVisibility treats null as hidden, which is how onKeyDown
     * finds the open overlay.
     */
    private RelativeLayout previewRelativeLayout = null;

    private ImageView previewImageView = null;

    private CheckBox closePreivewButtonView = null;

    private CheckBox confirmPreviewButtonView = null;

    private RelativeLayout photoGridRelativeLayout = null;

    private RelativeLayout loadingLayout = null;

    private SlideFrameLayout libraryFrameLayout = null;

    private SlideFrameLayout projectFrameLayout = null;

    private ScrollView aboutScrollView = null;

    private FrameLayout clipFrameLayout = null;

    private SlideFrameLayout photoGridTemplateSelectFrameLayout = null;

    private RelativeLayout colorFilterLayout = null;

    /**
     * Working values of the colour filter screen. The picker listeners write them, and confirm
     * copies them into the image's effects; gammaValue is brightness / 128.
     */
    private float gammaValue = 1.0f;

    private float redChannel = 1.0f;

    private float greenChannel = 1.0f;

    private float blueChannel = 1.0f;

    private int colorDepth = 1;

    private RelativeLayout colorBoostLayout = null;

    /**
     * Channel and the value above or below 1 last chosen in the colour boost screen, copied into
     * colorBoostChannel and colorBoostPercentage on confirm.
     */
    private int channelType = -1;

    private float channelValue = 1.0f;

    private RelativeLayout imageSmoothingLayout = null;

    /**
     * Last seek value of the smoothing screen after its -2 shift. sharpenValue and tintDegree play
     * the same part for their screens.
     */
    private float smoothValue = 0.0f;

    private RelativeLayout imageSharpenLayout = null;

    private float sharpenValue = 0.0f;

    private RelativeLayout imageTintLayout = null;

    private int tintDegree = 0;

    private ScrollView notificationScrollView = null;

    private ScrollView rateUsLayout = null;

    private SlideLinearLayout mainBackgroundLinearLayout = null;

    private ImageView backgroundColorView = null;

    private SlideFrameLayout mainFrameLayout = null;

    /**
     * backgroundColor is the committed colour, the one that is saved and used in captures.
     * tempBackgroundColor follows the picker until confirm copies it over, or discard and Back
     * drop it.
     */
    private int backgroundColor = Color.WHITE;

    private int tempBackgroundColor = Color.WHITE;

    private RelativeLayout setBackgroundColorLayout = null;

    private Button addTextFontSelectButton = null;

    private int selectedFont = 0;

    private EditText addTextEditText = null;

    private int addTextColor = Color.BLACK;

    private SizeChangeRelativeLayout addTextLayout = null;

    private TextSetup addTextTextSetup = null;

    /**
     * Reset to false each time the add-text screen opens. When true at confirm, an offset shadow
     * copy of a new text is placed first, so the main text sits above it.
     */
    private boolean addShadow = false;

    private FrameLayout advImageEditLayout = null;

    /**
     * Selects the menu layout built by createMenu. Only in this mode do layers get menu rows with
     * lock, visibility, order and delete controls.
     */
    private boolean mAdvancedMode = false;

    /**
     * Scale of the source image in the clip window. With 1.0, srcClipRect equals the bitmap's own
     * size centred in the window.
     */
    private float srcClipScale = 1.0f;

    /**
     * Size in screen pixels of the clip frame. It starts at the frame drawable's intrinsic size
     * and is multiplied by the zoom factors at the end of each zoom.
     */
    private float clipRegionWidth = 0;

    private float clipRegionHeight = 0;

    /**
     * Centre and screen rectangle of the clip source. Clip coordinates are made relative to
     * srcClipRect's top-left corner before they are stored.
     */
    private PointF srcClipCenter;

    private RectF srcClipRect;

    private RotateZoomMoveImageView imageToClipView = null;

    private FrameLayout freeDrawLayout = null;

    private int freeDrawStrokeColor = Color.BLACK;

    private int freeDrawStrokeSize = 8;

    /**
     * True once a free drawing was confirmed and saved as thumbnailPath/<project>_freeDraw.png.
     * freeDrawLayer shows that drawing over all layers, and whole-composition captures draw it
     * last.
     */
    private boolean freeDrawExist = false;

    private ImageView freeDrawLayer = null;

    /**
     * The enter and exit animations used by switchIn and switchOut for every overlay. onCreate
     * gives both the same overshooting interpolator.
     */
    private Animation mSwitchInTrackAnim = null;

    private Animation mSwitchOutTrackAnim = null;

    /**
     * Replaced by a new instance on every asynchronous store (see storeProject).
     */
    private TaskManager mHandler = new TaskManager();

    /**
     * True requests landscape. The value is saved per project under "landscape" and reapplied when
     * a project loads.
     */
    private boolean mProjectOrientation = false;

    /**
     * Name of the open project. The same string names the project's SharedPreferences file and its
     * thumbnail and free-draw files, and it is listed in the "library" preferences as
     * project_<i>_name.
     */
    private String mCurProject = null;

    /**
     * Parallel arrays that createMenu turns into menu rows: the text for each row and its icon,
     * with -2 marking a header.
     */
    private String[] mStrings = null;

    private int[] mResIds = null;

    /**
     * The library category dialog. Back and a library image click dismiss it.
     */
    DialogInterface libraryFoldersDialog = null;

    /**
     * Groups whose images come in pairs of consecutive resource ids. The grid shows the second id
     * of each pair, and a click places the first one (id - 1).
     */
    private int[] library_asset_speical_set = {R.drawable.assets_cartoonframe_001, R.drawable.assets_frame_03};

    // Identification for library images categories.
    private int[] library_asset_group_ids =
            {
                    R.drawable.assets_cartoonframe_001, R.drawable.assets_christmas_01,
                    R.drawable.assets_cute_01, R.drawable.assets_cute_animals_01, R.drawable.assets_easter_001,
                    R.drawable.assets_emoticon_001, R.drawable.assets_frame_03, R.drawable.assets_halloween_001,
                    R.drawable.assets_newyear_001, R.drawable.assets_stamp_001,
                    R.drawable.assets_start_001, R.drawable.assets_summer_001
            };

    /**
     * Category names shown in the dialog. The picked index is used directly with
     * library_asset_group_ids.
     */
    private String[] libraryFolders =
            {
                    "Cartoon Frame", "Christmas", "Cute", "Cute Animals", "Easter",
                    "Emoticon", "Frame", "Halloween", "New Year", "Stamp", "Star", "Summer"
            };

    /**
     * When true, selectProject shows a toast explaining how to delete a project.
     */
    private boolean mHelp = true;

    // contextual menu control
    private int MENU_LOAD = 0;

    /**
     * The MENU_* values are row positions in the menu list. createMenu reassigns them for the
     * current mode before the first click, so the values written here are overwritten.
     */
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

    /**
     * Tracks the drawer state: the drawer listeners set and clear it. It is also saved in the
     * "config" preferences.
     */
    private boolean mMenuShown = true;

    /**
     * Adapter of the menu list. Its rows are the fixed entries from createMenu and, in advanced
     * mode, one row per layer.
     */
    private GenericMenuListView.ViewAdapter menuListViewAdapter = null;

    private GenericMenuListView menuListView = null;

    /**
     * First menu row that can hold a layer. newLayer inserts each new layer row here, so rows run
     * newest to oldest from this index, and createMenu recomputes it for each mode.
     */
    int LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;

    /**
     * Path the camera is asked to write to. The MENU_TAKE_PHOTO result adds the image from this
     * path.
     */
    private String photoName = null;

    /**
     * Usable window size in pixels, 0 until onStart. onStart later subtracts the status and title
     * bars from the height. Centres, sampling limits, photo grid sizes and the capture buffer all
     * derive from these values.
     */
    int MAX_WINDOW_WIDTH = 0;

    int MAX_WINDOW_HEIGHT = 0;

    /**
     * Screen-size buffer shared by slideFrameLayoutCapture and the photo-grid edit confirm. It is
     * allocated once and redrawn in place, so a returned capture changes with the next capture.
     */
    private Bitmap previewBitmap = null;

    /**
     * Bitmap of the photo grid being built or edited. The grid image view shows it, and
     * blitBitmapToPolygon paints picked images into it.
     */
    private Bitmap photoGridBitmap = null;

    /**
     * DCIM/PhotoBooth on external storage. Exported images and new photo grids are written here,
     * and scanPhotoGridData checks grid files against this folder.
     */
    private String albumPathString = null;

    /**
     * True while the project picker is showing. Back and a project click clear it, and it is saved
     * in the "config" preferences.
     */
    private boolean mProjectSelect = true;

    private ProjectGridViewAdapter projectGridViewAdapter = null;

    private GridView projectGridView = null;

    /**
     * mLibraryFolderSelect is true while the category dialog is up, and mLibraryImageSelect while
     * the image grid of a category is shown. Back uses them to step back one level.
     */
    private boolean mLibraryFolderSelect = false;

    private boolean mLibraryImageSelect = false;

    private int mLibraryCategoryIndex = 0;

    private LibraryGridViewAdapter libraryGridViewAdapter = null;

    private GridView libraryGridView = null;

    /**
     * Layer order is drawing order, bottom first. swapLayers re-adds the frame layouts in list
     * order, and captures draw visible layers in this order too.
     */
    ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>();

    private static final int INVALID_LAYOUT_ID = -1;

    /**
     * newLayer returns null once this many layers exist.
     */
    private static final int MAX_LAYER_COUNT = 10;

    private static final int REFRESH_AD = 101;

    /**
     * Incremented for each new layer and not reused within a run. The id is the only link between
     * a layer and its menu row.
     */
    int mLastLayerId = 0;

    /**
     * Shared MATCH_PARENT parameters for every layer frame and image view.
     */
    FrameLayout.LayoutParams defParams =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Wrapper used for all bitmap decode, copy and create calls. The null checks after those calls
     * treat a null result as a failure.
     */
    private MyBitmap myBitmap;

    private Handler imageProcessHandler;

    /**
     * Centre of the clip frame, taken again from the frame view when the clip is confirmed.
     */
    private PointF clipCenter;

    /**
     * Width of the menu and drawer, set in onStart.
     */
    private int mMenuWidth;

    private ColorFilter myColorFilter;

    /**
     * Modes of showPreviewWindow: what confirm does with the capture and which description is
     * shown.
     */
    private static final int PREVIEW_EXPORT = 0;

    private static final int PREVIEW_FACEBOOK = 1;

    private static final int PREVIEW_LAYER = 2;

    /**
     * Swipe limits in pixels for MyGestureDetector, converted from density-independent values in
     * onCreate.
     */
    private int REL_SWIPE_MIN_DISTANCE;

    private int REL_SWIPE_MAX_OFF_PATH;

    private int REL_SWIPE_THRESHOLD_VELOCITY;

    static final int FRAME_BORDER = 0;

    /**
     * Folder holding the app's SharedPreferences XML files. deleteProject, scanPhotoGridData and
     * checkIsPhotoGrid test or delete files here by name.
     */
    private static final String SHARED_PREF_PATH = new String("/data/data/zenterio.project.gallery/shared_prefs/");

    private static final String AMAZON_APPSTORE_PRO_URL = new String("http://www.amazon.com/gp/mas/dl/android?p=zenterio.project.photoBoothPro");

    private static final String ANDROID_MARKET_PRO_URL = new String("market://details?id=zenterio.project.photoBoothPro");

    private static final String AMAZON_APPSTORE_URL = new String("http://www.amazon.com/gp/mas/dl/android?p=zenterio.project.gallery");

    private static final String ANDROID_MARKET_URL = new String("market://details?id=zenterio.project.gallery");

    //Smaato
    private Interstitial smaatoInterstitial;

    // Google
    private AdRequest adMobRequest;

    private AdView adMobView;

    private InterstitialAd interstitial;

    /**
     * Interval in milliseconds.
     */
    private static final long REFRESH_INTERVAL = 10000;

     // 10 sec


    private static final int PHOTO_GRID_UNSELECTED_COLOR = 0x80FCD05A;

    /**
     * Overlay colours for photo grid polygons, both with 0x80 alpha so the image underneath stays
     * visible.
     */
    private static final int PHOTO_GRID_SELECTED_COLOR = 0x80000000;

    /**
     * thumbnailPath holds project thumbnails (<project>.jpg) and free drawings
     * (<project>_freeDraw.png). photoPath is where camera photos are written.
     */
    protected File thumbnailPath;

    protected String photoPath;

    /**
     * Last file written by an export, a share or a photo grid save. Error toasts report this name.
     */
    protected String lastExportedFilename;

    /**
     * The adMobRequest field is not assigned here. Each call builds a new default request with no
     * extra parameters.
     */
    public AdRequest buildAdMobRequest() {
        return new AdRequest.Builder().build();
    }

    public CustomViewFlipper createAdViewFlipper() {
        return null;
    }

	/**
	 * Sets up the whole screen: ads, views, project configuration, menu and handlers, storage
	 * folders and drawer listeners. mOnCreate is set at the end so that the next onResume does the
	 * project reload and shows the startup prompts.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
      
		setContentView(R.layout.main);
		
		
		// The listener shows the interstitial as soon as it reports ready, so it appears as soon
		// as loading completes.
		smaatoInterstitial = new Interstitial(GalleryActivity.this);
		/* Initializes a new InterstitialAdListener. */
		smaatoInterstitial.setInterstitialAdListener(new InterstitialAdListener()
		{
			public void onWillShow() {}

			public void onWillOpenLandingPage() {}

			public void onWillClose() {}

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
		// Both helpers keep the application context, not the activity, for their work.
		myBitmap = new MyBitmap(context.getApplicationContext());
		myColorFilter = new ColorFilter(context.getApplicationContext());

		
		// Templates are read before any photo grid screen can open. If the asset can't be read,
		// templates stays empty and templateNames stays null.
		createPhotoGridTemplates();
		
		// Free builds load a banner and an interstitial with one request; the interstitial's
		// listener displays it once it has loaded. Paid builds only set their own title.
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
		
		// Picks which store links the upgrade and rate buttons open.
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
		
		
		// Fixed views from R.layout.main. Overlay screens are inflated later and are not among
		// these.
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

		// Restores mCurProject, mAdvancedMode and the screen flags before createMenu runs, so the
		// menu is built for the saved mode.
		loadConfiguration();
		tempBackgroundColor = backgroundColor;
			
		// Both grid adapters start empty. selectProject and libraryFolderSelection fill them when
		// their screens open.
		projectGridViewAdapter = new ProjectGridViewAdapter(this);
		projectGridView.setAdapter(projectGridViewAdapter);
	
		libraryGridViewAdapter = new LibraryGridViewAdapter(this);
		libraryGridView.setAdapter(libraryGridViewAdapter);
		
		
	    // Converts density-independent values to pixels as value * densityDpi / 160, rounded. At
	    // 240 dpi the minimum distance is 120 * 240 / 160 = 180 px, the off-path limit 375 px and
	    // the speed 300 px/s.
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    
	    REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
	    REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
		
		
		
		// gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Touches on imageToClipView are consumed without gesture handling, which keeps that view
		// from moving while it shows a clip or scale source. Other touches go to the gesture
		// detector for the swipes.
		gestureListener = new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (v == imageToClipView)
					return true;
                return gestureDetector.onTouchEvent(event);
            }
        };

		
		// route grid view touches to the gesture detector
		libraryGridView.setOnTouchListener(gestureListener);

        
		// With f = 1.55t - 1.1, the output starts at -0.01 (t = 0), peaks at 1.2 where f = 0 (t ≈
		// 0.71) and ends at about 0.9975 (t = 1). The view runs past its target and settles back.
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

		// Same curve as the switch-in animation.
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



		// The menu list stays disabled while the drawer is closed; the drawer listeners enable it
		// only while the drawer is open.
		menuListView.setEnabled(false);
		
		// The adapter is an inner class of the list view, so it is created through the
		// menuListView instance.
		menuListViewAdapter = menuListView.new ViewAdapter(this);
		menuListView.setAdapter(menuListViewAdapter);
		createMenu();
	
		
		// A dark-grey-dark gradient, drawn at height 0 so the divider takes no space.
		menuListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0xFF000000,0xFF808080,0xFF000000}));
		menuListView.setDividerHeight(0);
		
		
		
		
		menuListView.setOnExtendedItemLongClickListener(new GenericMenuListView.OnExtendedItemLongClickListener() 
		{
			public boolean OnExtendedItemLongClickListener(AdapterView<?> parent,
					View arg1, int position, long arg3) 
			{
				// Row 0 saves the project. Any row from LAYER_ID_START_INDEX up to the adapter
				// count exports just that layer as PREVIEW_LAYER. Rows in between are ignored,
				// and the handler always consumes the long click.
				if (position == 0)
				{
					storeProject(false);
					
					Toast.makeText(parent.getContext(), getIDString(R.string.string_message_projectSave), Toast.LENGTH_LONG).show();
				}
				else
				{
					final int count = menuListViewAdapter.getCount();
					for (int index = LAYER_ID_START_INDEX; index < count; index++)
					{

						if (position == index)
						{
							// position is a menu row. getLayoutByIndex maps it to a layer by id,
							// and gives null for rows that are not layers.
							SlideFrameLayout layoutToExport = getLayoutByIndex(position);
							if (layoutToExport != null)
							{
								Bitmap captureBitmap = slideFrameLayoutCapture(layoutToExport);
								showPreviewWindow(captureBitmap, PREVIEW_LAYER);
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
					View view, int position, long action) 
			{
        		// action carries the option of the extended click, and position the row. DELETE asks
        		// for confirmation first, LEVELDOWN swaps with the row below, LEVELUP with the row
        		// above, and -1 makes the row the active layer. Any other code does nothing.
        		if (action == GenericMenuListView.VISIBILITY)
        		{
        			// Toggles only between VISIBLE and INVISIBLE. A GONE layer is left unchanged.
        			// Invisible layers are skipped by captures and by the visible-image count.
        			SlideFrameLayout slideFrameLayoutItem = getLayoutByIndex(position);
        			if (slideFrameLayoutItem != null)
        			{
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
        		else if (action == GenericMenuListView.VIEWONLY)
        		{
        			SlideFrameLayout slideFrameLayoutItem = getLayoutByIndex(position);
        			if (slideFrameLayoutItem != null)
        			{
        				// lock/unlock layer
        				SlideFrameLayoutList slideFrameLayoutList = getLayerByLayout(slideFrameLayoutItem);
        				
        				// Flips the lock, then pushes the new state to every image of the layer.
        				slideFrameLayoutList.bEnableOnTouch = !slideFrameLayoutList.bEnableOnTouch;
        								
        				setLayerOnTouchEventEnable(slideFrameLayoutList, slideFrameLayoutList.bEnableOnTouch);
        			}
        		}		        		
        		else if (action == GenericMenuListView.DELETE)
        		{
        			// The row and layout are captured now because the dialog runs later. The
        			// confirm button resolves the layer from the layout and deletes the layer and
        			// its row.
        			final int layerToRemove = position;
        			
        			final SlideFrameLayout layoutToRemove = getLayoutByIndex(position);
        			if (layoutToRemove != null)
        			{
					    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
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
        		else if (action == GenericMenuListView.LEVELDOWN)
        		{
					// LEVELDOWN swaps with the row below, which holds the next older layer, as
					// long as that row exists.
					if (position+1 < menuListViewAdapter.getCount())
					{
						swapLayers(position, position + 1);
					}
        		}
        		else if (action == GenericMenuListView.LEVELUP)
        		{
					// Rows above LAYER_ID_START_INDEX are not layers, so the top layer row can't
					// move up.
					if (position > LAYER_ID_START_INDEX)
					{
						swapLayers(position, position - 1);
					}		        			
        		}
        		else if (action == -1)
        			setActiveLayer(position);

		        // Returning false leaves the event to GenericMenuListView's own handling.
		        return false;
			}
		});
		
		// Positions are compared with the MENU_* row indices that createMenu set for the current
		// mode. The checks run in order and the first match wins; header rows match none and do
		// nothing.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) 
			{
				if (position == MENU_LOAD)
				{
					selectProject();
				}
				else if (position == MENU_EXPORT)
				{	
	        		// The toast is only a warning; freezing and capturing go ahead either way.
	        		if (getVisibleImageNumber() == 0)
	        			Toast.makeText(view.getContext(), getIDString(R.string.string_error_emptyScen), Toast.LENGTH_LONG).show();
        		
	        		// Floating images are set back to normal before the capture. The capture then
	        		// goes into the shared previewBitmap, which the preview screen shows and later
	        		// writes out.
	        		freezeAllImages();
	        		
	    			Bitmap captureBitmap = slideFrameLayoutCapture(null);
	    			showPreviewWindow(captureBitmap, PREVIEW_EXPORT);
				}
				else if (position == MENU_FACEBOOK)
				{	
	        		if (getVisibleImageNumber() == 0)
	        			Toast.makeText(view.getContext(), getIDString(R.string.string_error_emptyScen), Toast.LENGTH_LONG).show();
        		
	        		freezeAllImages();
	        		
	    			Bitmap captureBitmap = slideFrameLayoutCapture(null);
	    			showPreviewWindow(captureBitmap, PREVIEW_FACEBOOK);
				}
				else if (position == MENU_ADVANCED_MODE)
				{
					// The project is saved and all layers are removed before the menu is rebuilt,
					// because the layer rows exist only in advanced mode and the row indices
					// change. The reload then creates layers and, where needed, rows for the new
					// mode.
					storeProject(false);
					
					unloadProject();
					clearMenu();
					
					mAdvancedMode = !mAdvancedMode;
					
					createMenu();
					loadProject();
				}
				else if (position == MENU_ADD_LAYER && mAdvancedMode)
				{
					// Adding a layer only reacts in advanced mode; in simple mode the row index is
					// the same as another entry's.
					freezeAllImages();
					newLayer(null);
				}

				else if (position == MENU_SCREEN_ORIENTATION)
				{
	        		freezeAllImages();
        		
	        		// Flips the project orientation and asks the system for it. The new value is
	        		// stored with the project on the next save.
	        		mProjectOrientation = !mProjectOrientation;
				  
					setRequestedOrientation(mProjectOrientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
					mOrientationChanged = true;
				}
				else if (position == MENU_SET_BACKGROUND_COLOR)
				{
	        		freezeAllImages();
	        		
					// The colour screen opens first, then the drawer is toggled closed so it
					// doesn't cover the picker.
					createSetBackgroundColorScreen();
					menuHideShowToggle();
				}				
				else if (position == MENU_ADD_TEXT)
				{
	        		// A non-zero result means the active layer is hidden, locked or both. The
	        		// error is built from the base message, the layer label and a suffix for each
	        		// case, and nothing is added.
	        		int layerEditable = layerEditable(getCurrentActiveLayer());
	        		if (layerEditable != 0)
	        		{
	        			// The layer label is joined straight after the base message, and the case
	        			// suffix follows it.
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
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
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
	        			// The text is added to the active layer on confirm, or to a new layer if
	        			// none is active.
	        			freezeAllImages();
	        			createAddTextScreen(null);
	        			menuHideShowToggle();
	        		}
				}
				else if (!mNoFreeDraw && position == MENU_FREE_DRAW)
				{
	        		freezeAllImages();
	        		
					// The drawing window covers the layers until it is confirmed or discarded.
					createFreeDrawWindow();
					menuHideShowToggle();
        		}
				else if (position == MENU_ADD_PHOTO_GRID)
				{
	        		freezeAllImages();
	        		
					// The template picker opens first; picking a template opens the grid window
					// (see createPhotoGridSelectionWindow).
					createPhotoGridSelectionWindow();

					menuHideShowToggle();
				}
				else if (position == MENU_ADD_IMAGE)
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
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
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
	        			
	        			// Any app that returns an image through ACTION_GET_CONTENT may answer.
	        			// onActivityResult receives the answer under the MENU_ADD_IMAGE request
	        			// code.
	        			Intent intent = new Intent();
	        			intent.setType("image/*");
	        			intent.setAction(Intent.ACTION_GET_CONTENT);
	        			startActivityForResult(Intent.createChooser(intent, "Select Picture"), MENU_ADD_IMAGE);
	        		}
				}
				
				else if (position == MENU_FROM_LIBRARY)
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
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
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

	        			// The dialog's context is the clicked view's context.
	        			libraryFolderSelection(view.getContext());
	        		}
				}
				else if (position == MENU_TAKE_PHOTO)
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
	        			
						AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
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
		        		
						// The photo file is named after the current time as yyyyMMdd_HHmmss.jpg.
						// getYear counts from 1900 and getMonth from 0, which the +1900 and +1
						// undo; month index 0 becomes "01".
						Date nowDateTime = new Date();


						photoName = new String();
						photoName += String.format(photoPath + "/%04d%02d%02d_%02d%02d%02d.jpg", nowDateTime.getYear() + 1900, nowDateTime.getMonth() + 1, nowDateTime.getDate(),
								nowDateTime.getHours(), nowDateTime.getMinutes(), nowDateTime.getSeconds());
						
						File photo = new File(photoName);
						Uri uriImagePath = Uri.fromFile(photo);

						// EXTRA_OUTPUT makes the camera app write the full image to photoName. The
						// result code MENU_TAKE_PHOTO then adds that file.
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						i.putExtras(i);
						i.putExtra(MediaStore.EXTRA_OUTPUT, uriImagePath);
						startActivityForResult(i, MENU_TAKE_PHOTO);
	        		}
				}
				else if (position == menuListView.getCount() - 1)
				{
					// The last row is About. In advanced mode the layer rows are inserted above
					// it, so the About row is always found as the last row and not by a fixed
					// index.
					storeProject(false);
					
					createAboutScreen();
				}
			}
		});
			
		// All three folders are created at start. mkdirs does nothing when a folder already
		// exists.
		albumPathString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/PhotoBooth";
		File albumPath = new File(albumPathString);
		albumPath.mkdirs();

		// thumbnail path
		thumbnailPath = new File(Environment.getExternalStorageDirectory() + "/ExampleMaker/PhotoBooth/thumbnail/");
		thumbnailPath.mkdirs();

		photoPath = Environment.getExternalStorageDirectory() + "/ExampleMaker/PhotoBooth/";
		File photoPathFile = new File(photoPath);
		photoPathFile.mkdirs();
        
		mOnCreate = true;

		
		// Opening the drawer disables touch on every image and saves each one's state. Closing it
		// restores those states, so locked layers stay locked.
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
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
				}
				setAllOnTouchEventEnableExclude(null, true, false);
			}
		});
	}

  /**
   * Shows the interstitial only once it has finished loading; the onAdLoaded listener calls this
   * method.
   */
  public void displayInterstitial() {
    if (interstitial.isLoaded()) {
      interstitial.show();
    }
  }

	/**
	 * Handles the three request codes started from the menu and the grid screens. bMenuToggle
	 * records that an image was added, and then the open drawer is closed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean bMenuToggle = false;
		  
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("onActitivityResult","requestCode="+requestCode);
		
		if(requestCode == MENU_ADD_IMAGE)
		{
			if (resultCode == RESULT_OK)
	    {
        // A null Intent or a cancelled result leaves everything unchanged.
        if (data == null)
        {
          return;
        }

        // A path from the media store is preferred. When the query yields none, the raw URI path
        // is used, which covers file-manager style URIs.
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
	          // With no active layer, a new one is created first so the image has somewhere to go.
	          if(getCurrentActiveLayer() == null)
	          {
	            newLayer(null);
	          }
	
	          // The image is centred in the window at unit scale, no rotation, full alpha and no
	          // effects. It is saved with the project at once.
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
  			    // The picked path is recorded in the touched polygon's slot before the edit screen
  			    // opens, so the grid data names the new image even before the edit is confirmed.
  			    mCurPhotoGridData.nameList[mCurTemplatePolygon] = new String(picturePath);
  	        
  	        createAdvImageEditScreen(picturePath,templates.get(mCurTemplate).polygons[mCurTemplatePolygon]);
  			  }
        }
      }
		}
    else if (requestCode == MENU_TAKE_PHOTO)
		{
      switch (resultCode)
      {
      case RESULT_OK:
        {              
          if(getCurrentActiveLayer() == null)
          {
            newLayer(null);
          }

          // The file name was chosen before the camera was launched, since the camera only reports
          // success.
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
	 * Looks up the file path of a content URI in the media store's DATA column. Gives null when
	 * there is no cursor or the column is missing.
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

  /**
   * Reads the display size and sizes the menu and drawer from it. The status and title bars can
   * only be measured after layout, so that subtraction is posted to run later.
   */
  @Override
  public void onStart() 
  {
    Log.v("onStart","onStart");
    super.onStart();
    
    MAX_WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
    MAX_WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
    
    // Subtract the status bar and title bar once the layout has been measured
    projectGridView.post(new Runnable()
    {        
      // Example: a frame top of 50 gives a status bar of 50 px. A content view top also at 50
      // gives a title bar of 0, so a height of 1280 becomes 1230.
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

    
    // Narrow screens use the full width for the menu; wider ones use four fifths, so 800 px gives
    // 640 px.
    if(MAX_WINDOW_WIDTH <= 480)
    {
    	mMenuWidth = MAX_WINDOW_WIDTH;
    }
    else
    {
    	mMenuWidth = MAX_WINDOW_WIDTH*4/5;
    }
    
    LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu);
	  ViewGroup.LayoutParams params = menuLayout.getLayoutParams();
	  params.width = mMenuWidth;
	  menuLayout.setLayoutParams(params);
    
    params = mDrawer.getLayoutParams();
	  params.width = mMenuWidth;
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
	  
	  // The work below runs only on the first resume after onCreate.
	  if(mOnCreate)
	  {
	    scanPhotoGridData();
	    
	    SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
      // On the very first run (the flag is missing), the menu opens, then the project picker, then
      // the about screen. saveConfiguration writes false, so the other branch runs later on.
      if(config.getBoolean("firstrun", true))
      {
        menuHideShowToggle();
        
        selectProject();
        
        createAboutScreen();
      }
      else
      {
        // The flag is cleared before the toggle so the state matches the closed drawer; the drawer
        // listeners then track what the toggle does.
        mMenuShown = false;
        menuHideShowToggle();
        
        if(mCurProject != null)
        {
          // The open project is rebuilt from its saved state, which also gives it layouts for the
          // current orientation.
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
	    // nextInt(10) gives 0 to 9, so a user who hasn't rated sees the rate prompt on 4 of every
	    // 10 creations.
	    int roll = new Random().nextInt(10);
	    if (!mRated && roll < 4) {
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

  	// Ends the refresh looper if one was started, and frees the capture buffer before saving the
  	// configuration.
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

  /**
   * Back closes the topmost open screen, checked in a fixed order; only if none is open does it
   * ask to quit. Menu is ignored while any overlay or picker is up, and otherwise toggles the
   * drawer.
   */
  @Override 
  public boolean onKeyDown(int keycode, KeyEvent event) 
  {
   	if (keycode == KeyEvent.KEYCODE_MENU || keycode == KeyEvent.KEYCODE_BACK) 
  	{
   	  if(keycode == KeyEvent.KEYCODE_BACK)
   	  {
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
        	// Back is swallowed while the rate prompt shows, so one of its buttons has to close
        	// it.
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
   				  
   			  // The colour screen is dropped without confirm, so the view goes back to the
   			  // committed colour.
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
          // Leaving the picker without a choice still needs a project. If none is loaded, the
          // first listed project opens, or a new one is created when the list is empty.
          switchOut(projectFrameLayout);
            
          ImageView frameBackgroundImageView = (ImageView)findViewById(R.id.projectBackground);
          frameBackgroundImageView.setImageDrawable(null);
          
          projectGridViewAdapter.removeAll();
          mProjectSelect = false;
          
          if(mCurProject == null)
          {
            SharedPreferences library = getSharedPreferences("library", Context.MODE_PRIVATE);
            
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
          // Back from a category's image grid returns to the category dialog.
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
          // The clip source is released, and image touches get their saved states back.
          imageToClipView.setImageDrawable(null);
          switchOut(clipFrameLayout);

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
          // Quitting saves the project, and the activity finishes only after the user confirms.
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
          return true; // consume
        }
         
       	menuHideShowToggle();
        
        return true;
   	  }
  	} 
      
  	return super.onKeyDown(keycode, event);
  }

  /**
   * Removes every row, layer rows included. createMenu and loadProject repopulate them.
   */
  private void clearMenu()
  {
    menuListViewAdapter.removeAll();
  }

  /**
   * Builds the fixed rows for the current mode and sets the MENU_* fields to their positions. In
   * advanced mode there are 17 rows, 0 to 16, with About at 16; layer rows inserted at
   * LAYER_ID_START_INDEX (16) push About to the end. Simple mode has 15 rows with About at 14 and
   * never gets layer rows.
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
  	  
  	  LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;
    }
    
    for(j=0;j<mStrings.length;j++)
    {
      GenericMenuListView.Item item;
      
      item = menuListView.new Item();
      // Every item gets the same id, mLastLayerId.
      item.id = mLastLayerId;
      item.text = mStrings[j];
      
      // A separator row becomes a header with no icon (resId -1); every other row is a normal row
      // with its drawable.
      if(mResIds[j] == -2)
      {
      	item.type = GenericMenuListView.HEADER_ITEM;
      	item.resId = -1;
      }
      else
      {
      	item.type = GenericMenuListView.NORMAL_ITEM;
      	item.resId = mResIds[j];
      }
      
      menuListViewAdapter.addItem(item);
    }
  }

	/**
	 * Opens the category dialog. Picking a category fills the library grid with that category's
	 * drawables and shows it. The flags set at the end mark the dialog as open; the pick later
	 * sets mLibraryImageSelect.
	 */
	private void libraryFolderSelection(Context context){
		libraryFoldersDialog = new AlertDialog.Builder(context)
		.setTitle("Select Library Gategory")
		.setItems(libraryFolders, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ImageView bgImageView = (ImageView)findViewById(R.id.libraryBackground);
					try{
						bgImageView.setImageResource(R.drawable.dialog_popup);
					}catch(OutOfMemoryError e){
						Log.d("GalleryActivity", "Fail to set image resource");
						errorDialog(null);
						return;
					}catch(NullPointerException e){
						errorDialog(null);
						return;
					}
					
					libraryFrameLayout.setVisibility(View.VISIBLE);
					
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.library_item, null);
					ImageView img = (ImageView)frameLayout.findViewById(R.id.libraryImage);
					
					ViewGroup.MarginLayoutParams libraryMLParams = (ViewGroup.MarginLayoutParams)libraryGridView.getLayoutParams();
					// Columns = usable width / (item width + 10 px spacing), minus one when above
					// one, and at least one. Example: 720 px with 20 px padding on each side and
					// 150 px items gives 680 / 160 = 4, so 3 columns.
					int libraryColumnNumber = (MAX_WINDOW_WIDTH - 
													   libraryMLParams.leftMargin - 
													   libraryMLParams.rightMargin - 
													   libraryGridView.getPaddingLeft() -
													   libraryGridView.getPaddingRight()) / 
													   (img.getLayoutParams().width+10);
		
					libraryGridView.setHorizontalSpacing(10);
					
					if(libraryColumnNumber == 0){
						libraryColumnNumber = 1;
					}else{
						if(libraryColumnNumber > 1){
							libraryColumnNumber -= 1;
						}
					}
					
					libraryGridView.setNumColumns(libraryColumnNumber);
					libraryFrameLayout.setOnTouchListener(new View.OnTouchListener() {					
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					// The item count is the gap to the next category's first id. The last category
					// ends at a fixed id.
					int 	library_number = 0;
					boolean bSpecialSet = false;
					if(which == (library_asset_group_ids.length - 1)){
						// the last group ends at this drawable resource id
						library_number = 2130838055 - library_asset_group_ids[which];
					}else{
						library_number = library_asset_group_ids[which+1] - library_asset_group_ids[which];
					}					
					
					// Paired groups hold two ids per image, so the count is halved and the
					// thumbnails use the second id of each pair: base + 2i + 1.
					for(int index=0;index < library_asset_speical_set.length;index++){
						if(library_asset_group_ids[which] == library_asset_speical_set[index]){
							library_number /= 2;
							bSpecialSet = true;
						}
					}	
					
					
					for(int i=0;i < library_number;i++){
						LibraryGridViewAdapter.Item item1 = libraryGridViewAdapter.new Item();
						
						if(bSpecialSet){
							item1.thumbnailId = library_asset_group_ids[which]+(i*2)+1;
							item1.bSpecialSet = true;
						}else{
							item1.thumbnailId = library_asset_group_ids[which]+i;
							item1.bSpecialSet = false;
						}
						
						libraryGridViewAdapter.addItem(item1);
					}

					mLibraryImageSelect = true;
					mLibraryCategoryIndex = which;
			}})
		.show();
		
		mLibraryImageSelect = false;
		mLibraryFolderSelect = true;
	}

	/**
	 * Every drawer open and close in this class goes through this call. The drawer listeners then
	 * update mMenuShown and the touch states.
	 */
	private void menuHideShowToggle(){
		mDrawer.animateToggle();
	}

	/**
	 * PREVIEW_EXPORT exports to the album, PREVIEW_FACEBOOK saves under the project name and opens a
	 * share chooser, and PREVIEW_LAYER only previews with the confirm button hidden.
	 */
	private void showPreviewWindow(Bitmap preview, final int mode){
		// The preview layout is inflated into the content root's first child. Its buttons are then
		// found by id, and each confirm or close removes it again.
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		previewRelativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.preview_layout, null);			
		mainLayout.addView(previewRelativeLayout);

		previewImageView = (ImageView)findViewById(R.id.previewImageView);
		closePreivewButtonView = (CheckBox)findViewById(R.id.closePreviewButton);
		confirmPreviewButtonView = (CheckBox)findViewById(R.id.confirmPreviewButton);
		
		// Any change of the close check box closes the preview, whether it became checked or not.
		closePreivewButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				destroyPreviewScreen();
			}
		});
		
		if(mode == PREVIEW_LAYER){
			confirmPreviewButtonView.setVisibility(View.INVISIBLE);
		}else{
			confirmPreviewButtonView.setVisibility(View.VISIBLE);
		}
		
		confirmPreviewButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(confirmPreviewButtonView.getWindowToken(), 0);
					
					// Export writes a new time-stamped JPEG in the album folder. The share mode
					// writes over the project thumbnail and then opens a share chooser on that
					// file.
					Date nowDateTime = new Date();
					
					if(mode == PREVIEW_FACEBOOK){
						lastExportedFilename = new String(thumbnailPath + "/" + mCurProject + ".jpg");
					}else{
						String filename = new String();
						filename += String.format("/%04d%02d%02d_%02d%02d%02d.jpg",nowDateTime.getYear()+1900,
																				  nowDateTime.getMonth()+1,
																				  nowDateTime.getDate(),
																				  nowDateTime.getHours(),
																				  nowDateTime.getMinutes(),
																				  nowDateTime.getSeconds());
						lastExportedFilename = new String(albumPathString + filename);
					}
					
					// The stream is closed by try-with-resources. What is written is
					// previewBitmap, the buffer that slideFrameLayoutCapture returned as preview.
					try (FileOutputStream out = new FileOutputStream(lastExportedFilename)) {
					 
					 previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 
					 out.flush();

					  // The scan adds the new file to the media store, so galleries list it.
					  MediaScannerConnection.scanFile(buttonView.getContext(), new String[] { lastExportedFilename }, null,  
							    new MediaScannerConnection.OnScanCompletedListener() {  
							      public void onScanCompleted(String path, Uri uri) {  
							        Log.i("ExternalStorage", "Scanned " + path + ":");  
							        Log.i("ExternalStorage", "-> uri=" + uri);
							      }  
							    });
					  
					  if(mode == PREVIEW_FACEBOOK){
						  Intent intent = new Intent(Intent.ACTION_SEND);
						  intent.setType("image/*");
						  Uri uri = Uri.fromFile(new File(lastExportedFilename));
						  intent.putExtra(Intent.EXTRA_STREAM, uri);
						  startActivityForResult(Intent.createChooser(intent, "Share using"), MENU_FACEBOOK); 
					  }
					  
					  Toast.makeText(buttonView.getContext(), 
								   getIDString(R.string.string_message_imageSavedTo) + lastExportedFilename, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(buttonView.getContext(), 
								   getIDString(R.string.string_error_notSaved) + lastExportedFilename, Toast.LENGTH_LONG).show();
				}
					
					destroyPreviewScreen();

			}
		});
		
		if(preview != null){
			previewImageView.setImageBitmap(preview);
		}
		
		switchIn(previewRelativeLayout);
		// Image touches are disabled with their states saved, and destroyPreviewScreen restores
		// them. The preview layout itself swallows all touches.
		setAllOnTouchEventEnableExclude(null, false, true);
		previewRelativeLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		TextView description = (TextView)findViewById(R.id.previewDescription);
		if(mode == PREVIEW_FACEBOOK){
			description.setText(getIDString(R.string.string_uploadFacebookString));
		}else if(mode == PREVIEW_EXPORT){
			description.setText(getIDString(R.string.string_exportImageString));
		}else if(mode == PREVIEW_LAYER){
			description.setText(getIDString(R.string.string_layerPreviewString));
		}
	}

	/**
	 * Undoes showPreviewWindow: animate out, detach, clear the field and give the images their
	 * touch states back.
	 */
	private void destroyPreviewScreen(){
		switchOut(previewRelativeLayout);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		mainLayout.removeView(previewRelativeLayout);
		previewRelativeLayout = null;
		setAllOnTouchEventEnableExclude(null, true, false);
	}

	/**
	 * Finds the image in any layer and removes it from the layer's list and frame; its history is
	 * cleared. The break leaves only the inner loop.
	 */
	private void removeImageView(RotateZoomMoveImageView img){
		for(int i=0;i < mLayerList.size();i++){
			SlideFrameLayoutList layerList = mLayerList.get(i);
			for(int j=0;j < layerList.mImageViewList.size();j++){
				CustomImageViewList imgViewList = layerList.mImageViewList.get(j);
				
				if(imgViewList.mHandleImageView == img){
					if(imgViewList.history.size() != 0){
						imgViewList.history.clear();
					}
					
					layerList.mImageViewList.remove(j);
					layerList.mHandleFrameLayout.removeView(img);
					break;
				}
			}
		}
	}

	/**
	 * Returns the handle whose view is img, or null when no layer holds it.
	 */
	private CustomImageViewList getImageViewHandle(RotateZoomMoveImageView img){
		CustomImageViewList retHandle = null;
		
		for(int i=0;i < mLayerList.size();i++){
			SlideFrameLayoutList picFrameLayoutList = mLayerList.get(i);
			for(int j=0;j < picFrameLayoutList.mImageViewList.size();j++){
				if(picFrameLayoutList.mImageViewList.get(j).mHandleImageView == img){
					retHandle = picFrameLayoutList.mImageViewList.get(j);
					break;
				}
			}
		}
		
		return retHandle;
	}

	/**
	 * Matrix scale type lets the image view place, rotate and scale the bitmap itself; every layer
	 * image uses the shared full-size params.
	 */
	private RotateZoomMoveImageView createImageView(){		
		RotateZoomMoveImageView mImg = new RotateZoomMoveImageView(this);
		mImg.setLayoutParams(defParams);
		mImg.setScaleType(ImageView.ScaleType.MATRIX);
		
		return mImg;
	}

	/**
	 * Builds the bitmap for one image: decode (sampled down when larger than the window) or draw
	 * the text, EXIF rotate, then clip, warp, flip, shadow, colour effects and rounded corners in
	 * that order. Any null step returns null, and callers treat that as "can't load".
	 */
	private Bitmap loadImageByPath(String path, int resID, customText text, ImageEffects effects){
		int orientation = 0;
		Matrix mtx = new Matrix();
		float angle = 0;
		boolean bAddBorder = false;
		int frameBorderWidth = 0;
		if(bAddBorder == true){
			frameBorderWidth = 0;
		}else{
			frameBorderWidth = 0;
		}
		BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
		Bitmap adjustBitmap = null;
		// Only files carry EXIF data. If it can't be read, orientation stays 0 and no rotation is
		// applied.
		if(path != null){
			ExifInterface exif;
			try {
				exif = new ExifInterface(path);
				
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
		
		if(text == null){
			// This first decode fills only outWidth and outHeight, without loading pixels.
			bitMapOptions.inJustDecodeBounds = true;
			
			if(path != null){
				myBitmap.decodeFile(path, bitMapOptions);
			}else{
				if(resID != -1){
					myBitmap.decodeResource(getResources(), resID, bitMapOptions);
				}
			}
			
			// A failed bounds decode leaves outWidth at -1, so an unreadable file returns null
			// before any pixels are allocated.
			if(bitMapOptions.outWidth == -1){
				return null;
			}
			
			int imgWidth 	= bitMapOptions.outWidth;
			int imgHeight 	= bitMapOptions.outHeight;
			// Orientation stays 0 without a path or when EXIF reading fails. Only the 90, 180 and
			// 270 tags produce a rotation.
			if(orientation != 0){
				switch(orientation){
				case ExifInterface.ORIENTATION_NORMAL:
					angle = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = -90;
					break;
				}
			}
			
			boolean bNormalWidthHeight = true;
			
			if(imgWidth > MAX_WINDOW_WIDTH || imgHeight > MAX_WINDOW_HEIGHT){
				bNormalWidthHeight = false;
			}
			
			BitmapFactory.Options resampleOptions = new BitmapFactory.Options();
			resampleOptions.inSampleSize = 1;
			resampleOptions.inPurgeable = true;
			resampleOptions.inInputShareable = true;
			
			// Oversized images are sampled to about 80% of the window width. A 3000 px wide image
			// on a 720 px window: 3000 / 576 = 5.2, rounded up to 6. A result of 1 (a tall but
			// narrow image) is raised to 2, so any oversize image is at least halved.
			if(bNormalWidthHeight == false){	
				float resizeRate = 0.80f;
				float maxWidth = (float)MAX_WINDOW_WIDTH*resizeRate;
				float sampleSize = imgWidth/maxWidth;
				int rounded_size = (int) Math.ceil(sampleSize);
				
				resampleOptions.inSampleSize = rounded_size;
				if(resampleOptions.inSampleSize == 1){
					resampleOptions.inSampleSize = 2;
				}
				
				if(path != null){
					adjustBitmap = myBitmap.decodeFile(path, resampleOptions);
				}else{
					adjustBitmap = myBitmap.decodeResource(getResources(), resID, resampleOptions);
				}
			}else{
				if(path != null){
					adjustBitmap = myBitmap.decodeFile(path, resampleOptions);
				}else{
					adjustBitmap = myBitmap.decodeResource(getResources(), resID, resampleOptions);
				}
			}
			
			if(adjustBitmap == null){
				return null;
			}

			adjustBitmap = myBitmap.copy(adjustBitmap);
			if(adjustBitmap == null){
				return null;
			}
		}else{
			adjustBitmap = drawTextOnBitmap(text);
		}

		if(adjustBitmap == null){
			return null;
		}else{
			// Rotation is applied before the clip, so a stored clip region refers to the upright
			// bitmap. The clip window also loads its source upright, with no effects.
			if(angle != 0){
				mtx.postRotate(angle);
				adjustBitmap	= myBitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), mtx);
				if(adjustBitmap == null){
					return null;
				}
			}
			
			// The clip region is in pixels of that bitmap. Region (10, 20, 110, 70) yields a 100 x
			// 50 bitmap holding just that part, and the source is recycled.
			if(effects != null && effects.clipRegion != null){			
				Bitmap clippedBmp = myBitmap.createBitmap(frameBorderWidth*2+(int)(effects.clipRegion.right-effects.clipRegion.left), 
														  frameBorderWidth*2+(int)(effects.clipRegion.bottom-effects.clipRegion.top),
														  Bitmap.Config.ARGB_8888);
					
				if(clippedBmp != null){
					if(bAddBorder != false){
						clippedBmp.eraseColor(Color.WHITE);
					}else{
						clippedBmp.eraseColor(Color.TRANSPARENT);
					}
						
					Canvas clippedBmpCanvas = new Canvas(clippedBmp);
					RectF dstRect = new RectF(frameBorderWidth, 
											  frameBorderWidth,
											  frameBorderWidth+(effects.clipRegion.right-effects.clipRegion.left),
											  frameBorderWidth+(effects.clipRegion.bottom-effects.clipRegion.top)); 
					Rect srcRect = new Rect((int)effects.clipRegion.left, 
											(int)effects.clipRegion.top, 
											(int)effects.clipRegion.right, 
											(int)effects.clipRegion.bottom);
					
					clippedBmpCanvas.drawBitmap(adjustBitmap, srcRect, dstRect, null);	
					adjustBitmap.recycle();
					adjustBitmap = clippedBmp;
				}else{
					return null;
				}
					
				clippedBmp = null;
			}else if(bAddBorder == true){
				Bitmap adoptedBmp = myBitmap.createBitmap(frameBorderWidth*2+adjustBitmap.getWidth(), 
														  frameBorderWidth*2+adjustBitmap.getHeight(),
														  Bitmap.Config.ARGB_8888);
					
				if(adoptedBmp != null){
					adoptedBmp.eraseColor(Color.WHITE);
						
					Canvas adoptedBmpCanvas = new Canvas(adoptedBmp);
					RectF dstRect = new RectF(frameBorderWidth, 
											  frameBorderWidth,
											  frameBorderWidth+adjustBitmap.getWidth(),
											  frameBorderWidth+adjustBitmap.getHeight()); 
					Rect srcRect = new Rect(0, 
											0,
											adjustBitmap.getWidth(), 
											adjustBitmap.getHeight());
					
					adoptedBmpCanvas.drawBitmap(adjustBitmap, srcRect, dstRect, null);
					adjustBitmap.recycle();
					adjustBitmap = adoptedBmp;
				}else{
					return null;
				}
					
			}
			
			// setPolyToPoly replaces whatever rotation mtx held and maps the four corners onto the
			// stored scaledPoints, so the bitmap is redrawn warped.
			if(effects != null){
				boolean bWarped = false;
				if(effects.bIrregularScaled == true){
					float[] src = new float[]{0.f, 0.f, 
							  				  adjustBitmap.getWidth(), 0.f,
							  				  adjustBitmap.getWidth(), adjustBitmap.getHeight(),
							  				  0.f, adjustBitmap.getHeight()};		
					mtx.setPolyToPoly(src, 0, effects.scaledPoints, 0, 4);
					
					bWarped = true;
				}
				
				if(bWarped != false){
					adjustBitmap = myBitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), mtx);
					if(adjustBitmap == null){
						return null;
					}
				}
			}
			
			// Flipping both ways is a single (-1, -1) scale, the same as a half turn.
			if(effects != null && (effects.bHFlip == true || effects.bVFlip == true)){
				mtx.reset();
				if(effects.bHFlip == true && effects.bVFlip == true){
					mtx.postScale(-1, -1);
				}else{
					if(effects.bHFlip != false)
						mtx.postScale(-1, 1);
					if(effects.bVFlip != false){
						mtx.postScale(1, -1);
					}
				}				
				adjustBitmap = myBitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), mtx);
			}
			
			// The shadow is added before the colour effects, so those effects run on the shadowed
			// bitmap as well.
			if(effects != null && effects.bShadow == true){
				adjustBitmap = drawShadow(adjustBitmap, 8, 8, 8);
			}
	
			if(effects != null){
				adjustBitmap = processImage(adjustBitmap, effects);		
				if(adjustBitmap == null){
					return null;
				}
			}
	
			// The white rounded rectangle (20 px radius) acts as a mask. SRC_IN keeps the image
			// only where the mask was drawn, so the corners become transparent.
			if(effects != null && effects.bRoundCorner == true){
				Bitmap roundCornerBmp = myBitmap.createBitmap(adjustBitmap.getWidth(), adjustBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				if(roundCornerBmp == null){
					return null;
				}

				Canvas canvasRoundedBmp = new Canvas(roundCornerBmp);
			    final Paint paint = new Paint();
			    final Rect dst = new Rect(0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight());
			    final RectF rectF = new RectF(dst);
			    final float roundPx = 20;
	
			    paint.setAntiAlias(true);
		        paint.setColor(Color.WHITE);	
			    canvasRoundedBmp.drawARGB(0,0,0,0);
			    canvasRoundedBmp.drawRoundRect(rectF, roundPx, roundPx, paint);
			    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    canvasRoundedBmp.drawBitmap(adjustBitmap, 0, 0, paint);
	
			    adjustBitmap.recycle();
			    adjustBitmap = roundCornerBmp;
			}
		}
		
		return adjustBitmap;
	}

    // edit action history
    private class action {
        /**
         * One recorded transform. Type 2 is a zoom with wScale and hScale, and type 3 a rotation
         * by degree. Histories are replayed on rebuilt and duplicated images and stored with the
         * project.
         */
        int type;
        float degree;
        float wScale;
        float hScale;

        // deep copy constructor
        public action(action src) {
            this.type = src.type;
            this.degree = src.degree;
            this.wScale = src.wScale;
            this.hScale = src.hScale;
        }

        // constructor
        public action(int type, float degree, float wScale, float hScale) {
            this.type = type;
            this.degree = degree;
            this.wScale = wScale;
            this.hScale = hScale;
        }
    }

    /**
     * extractAlpha with an OUTER blur (radius 32) gives the blurred outline of the image's alpha,
     * plus the offset of that result relative to the source (negative when it grows outward). The
     * source is then drawn at the negated offset on a mutable ARGB copy, which puts it back in
     * place over its shadow.
     */
    public static Bitmap drawShadow(Bitmap bitmap, int leftRightThk, int bottomThk, int padTop) {
        BlurMaskFilter blurFilter = new BlurMaskFilter(32, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
        Bitmap shadowImage32 = shadowImage.copy(Bitmap.Config.ARGB_8888, true);

        // pasting original bitmap at position set in extractAlpha()
        Canvas c = new Canvas(shadowImage32);
        c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

        return shadowImage32;
    }

    /**
     * Loads the bitmap from the source and effects, wraps it in a new view and handle, and copies
     * the effects into the handle; a null effects record gives the default record. Returns null
     * when the bitmap can't be loaded. The handle isn't added to any layer here.
     */
    private CustomImageViewList newImageView(String path, int resId, customText text, PointF center, float degree, float wscale, float hscale, int alpha, ImageEffects effects) {
        CustomImageViewList handle = null;

        // load image from file to bitmap
        Bitmap bitmap = loadImageByPath(path, resId, text, effects);
        if (bitmap != null) {
            RotateZoomMoveImageView mImg = createImageView();

            // init image as movable, rotatable, and/or zoomable
            mImg.setImageBitmap(bitmap, center, degree, wscale, hscale, alpha, screenDimension, text != null ? true : false);

            // add image handlers to image list of the current frame and bind handlers to added image view
            handle = createNewInsertNewImageViewList(mImg, path, resId, text);
            handle.effects = new ImageEffects(effects);             // init effects to be same as image view
        }
        return handle;
    }

    /**
     * Used when a bitmap is already built, such as a finished photo grid. The handle keeps the
     * path but no resource id or text.
     */
    private CustomImageViewList newImageView(Bitmap bitmap, String path, PointF center, float degree, float wscale, float hscale, int alpha, ImageEffects effects) {
        CustomImageViewList handle = null;

        if (bitmap != null) {
            RotateZoomMoveImageView mImg = createImageView();

            // reapply effects if required
            if (effects != null && (effects.brightness != 0.0f || effects.bInvertColor || effects.bStretch || effects.bCartoonify || effects.colorFilter != null)) {
                Bitmap outBitmap = processImage(bitmap, effects);
                if (outBitmap == null)
                    return handle;

                // init image with approriate parameters
                mImg.setImageBitmap(outBitmap, center, degree, wscale, hscale, alpha, screenDimension, false);
            }
            else
                mImg.setImageBitmap(bitmap, center, degree, wscale, hscale, alpha, screenDimension, false);

            // add image handlers to image list of the current frame and bind handlers to added image view
            handle = createNewInsertNewImageViewList(mImg, path, -1, null);
            handle.effects = new ImageEffects(effects);             // init effects to be same as image view
        }
        return handle;
    }

    /**
     * Builds the handle for a view and wires each of the view's edit callbacks (float, duplicate,
     * delete, flip, restore, clip, effects, zoom, scale, rotate) back to the activity. Grid images
     * also get grid editing, and text images get text editing.
     */
    private CustomImageViewList createNewInsertNewImageViewList(RotateZoomMoveImageView mImg, String path, int resId, customText text) {
        CustomImageViewList mHandle = new CustomImageViewList(path, resId, text);
        mHandle.effects = new ImageEffects();                   // init effect to false's

        // extended touch handling: always accept the touch
        mImg.setExtendOnTouchListener(new RotateZoomMoveImageView.ExtendOnTouchListener() {
            @Override
            public boolean extendOnTouchListener(RotateZoomMoveImageView v, MotionEvent event, int mode, PointF touchPt, PointF touchPtInv) {
                return true;
            }
        });

        // bind photo grid handler
        if (mHandle.mNameString != null && checkIsPhotoGrid(mHandle.mNameString)) {
            mImg.setPhotoGridImage(true);           // mark this bitmap as photo grid

            // setup on edit photo grid listener for the current image handle
            mImg.setOnEditPhotoGridListener(new RotateZoomMoveImageView.OnEditPhotoGridListener() {
                @Override
                public void onEditPhotoGridListener(RotateZoomMoveImageView v) {
                    createPhotoGridWindow(getImageViewHandle(v));
                }
            });
        }

        // bind text handlers
        if (text != null) {
            // allow editing text
            mImg.setOnEditTextListener(new RotateZoomMoveImageView.OnEditTextListener() {
                @Override
                public void onEditTextListener(RotateZoomMoveImageView v) {
                    createAddTextScreen(getImageViewHandle(v));
                }
            });
        }

        // bind: change to float mode for the float menu
        mImg.setOnFloatChangedListener(new RotateZoomMoveImageView.OnFloatChangedListener() {
            @Override
            public void onFloatChangedListener(RotateZoomMoveImageView v, boolean onFloat) {
                // start floating
                if (onFloat) {
                    freezeAllImages();                           // freeze all images

                    // set image float after setting other images' freeze to avoid
                    // the float state to be overwritten
                    v.setImageFloat(true);
                }
            }
        });

        // bind: duplicate
        mImg.setOnDuplicateListener(new RotateZoomMoveImageView.OnDuplicateListener() {
            @Override
            public void onDuplicateListener(RotateZoomMoveImageView v) {
                // duplicate image
                CustomImageViewList handle = getImageViewHandle(v);
                if (handle != null) {
                    // create new duplicated image handle and retrieve corresponding image view object from the handle
                    CustomImageViewList image = newImageView(handle.mNameString, handle.mResId, handle.mText, new PointF(v.mCenter.x - 15.0f, v.mCenter.y - 15.0f), 0.0f, 1.0f, 1.0f, v.mAlpha, new ImageEffects(handle.effects));
                    // a source that no longer loads gives no copy
                    if (image == null) {
                        return;
                    }

                    // get current active layer
                    SlideFrameLayoutList layer = getCurrentActiveLayer();
                    if (layer == null) {
                        layer = newLayer(null);
                    }

                    // insert image into selected layer
                    addImageToLayer(image, layer);

                    // take the history of original image and apply to the duplicated new image
                    for (int k = 0; k < handle.history.size(); k++) {
                        action actionHistory = handle.history.get(k);
                        if (actionHistory != null) {
                            switch (actionHistory.type) {
                                case 2:     // zoom
                                    image.mHandleImageView.updateMatrix(actionHistory.type, 0.0f, actionHistory.wScale, actionHistory.hScale, 0xFF);
                                    break;

                                case 3:     // rotate
                                    image.mHandleImageView.updateMatrix(actionHistory.type, actionHistory.degree, 1.0f, 1.0f, 0xFF);
                                    break;

                                default:    // handle other operations
                                    break;
                            }
                            image.history.add(new action(actionHistory));
                        }
                    }
                }
            }
        });

        // bind: delete the selected image view
        mImg.setOnDeleteListener(new RotateZoomMoveImageView.OnDeleteListener() {

            @Override
            public void onDeleteListener(RotateZoomMoveImageView v) {
                removeImageView(v);
            }
        });

        // bind image flip: vertical or horizontal flip
        mImg.setOnFlipListener(new RotateZoomMoveImageView.OnFlipListener() {

            @Override
            public void onFlipListener(RotateZoomMoveImageView v, boolean bHorizontal) {
                CustomImageViewList handle = getImageViewHandle(v);
                if (bHorizontal) {
                    // Flags are toggled, and the view is then rebuilt from its source so that
                    // loadImageByPath applies the flip.
                    handle.effects.bHFlip = (handle.effects.bHFlip) ? false : true;
                } else {
                    handle.effects.bVFlip = (handle.effects.bVFlip) ? false : true;
                }
                updateImageViewList(null, handle, false);
            }
        });

        // bind image restore
        mImg.setOnRestoreListener(new RotateZoomMoveImageView.OnRestoreListener() {
            @Override
            public void onRestoreListener(RotateZoomMoveImageView v) {
                CustomImageViewList handle = getImageViewHandle(v);
                // Restore rebuilds the image from its source with no effects, centred, at unit
                // transform and full alpha, and doesn't replay the history.
                updateImageViewList(null, handle, true);
            }
        });


        // bind image clipping
        mImg.setOnClipListener(new RotateZoomMoveImageView.OnClipListener() {

            @Override
            public void onClipListener(final RotateZoomMoveImageView v) {
                // image to be clipped
                final CustomImageViewList clipImageHandle = getImageViewHandle(v);
                if (clipImageHandle != null) {
                    // The clip window opens over the layers with image touches saved and disabled.
                    // Every exit path below restores them.
                    setAllOnTouchEventEnableExclude(null, false, true);

                    // set description text
                    TextView description = (TextView) findViewById(R.id.clipWindowDescriptionText);
                    description.setText(getIDString(R.string.string_clipImageDescription));

                    // create a new window for clipping
                    switchIn(clipFrameLayout);

                    // center the clip source in the window
                    srcClipCenter = new PointF(MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2);

                    // set src to be initial location
                    Bitmap imageBitmapToClip = loadImageByPath(clipImageHandle.mNameString, clipImageHandle.mResId, clipImageHandle.mText, null);

                    // return if can't load bitmap from file
                    if (imageBitmapToClip == null) {
                        switchOut(clipFrameLayout);          // switch out clip window
                        setAllOnTouchEventEnableExclude(null, true, false);
                        return;
                    }

                    imageToClipView.setImageBitmap(imageBitmapToClip, srcClipCenter, 0.0f, srcClipScale, srcClipScale, 0xFF, true, true, screenDimension);
                    imageToClipView.setScaleType(ImageView.ScaleType.MATRIX);
                    imageToClipView.enableOnTouch(false);
                    // replaces the scale window's touch handler, which would warp the clip source
                    imageToClipView.setOnTouchListener(gestureListener);

                    Log.v("onClip", "Win (" + MAX_WINDOW_WIDTH + ", " + MAX_WINDOW_HEIGHT + ")");
                    Log.v("onClip", "src bmp (" + imageBitmapToClip.getWidth() + ", " + imageBitmapToClip.getHeight() + ") center (" + srcClipCenter.x + ", " + srcClipCenter.y+ ")");
                    Log.v("onClip", "src view (" + imageToClipView.getDrawable().getIntrinsicWidth() + ", " + imageToClipView.getDrawable().getIntrinsicHeight() + ") center (" + imageToClipView.getAbsoluteCenterPoint().x + ", " + imageToClipView.getAbsoluteCenterPoint().y + ")");

                    // With srcClipScale 1 the rectangle is the bitmap centred on srcClipCenter. A
                    // 400 x 300 bitmap in a 720 x 1232 window gives (160, 466, 560, 766).
                    srcClipRect = new RectF(srcClipCenter.x - imageBitmapToClip.getWidth() * srcClipScale / 2, srcClipCenter.y - imageBitmapToClip.getHeight() * srcClipScale / 2, srcClipCenter.x + imageBitmapToClip.getWidth() * srcClipScale / 2, srcClipCenter.y + imageBitmapToClip.getHeight() * srcClipScale / 2);
                    Log.v("onClip", "src rect(" + srcClipRect.left + ", " + srcClipRect.top + ", " + srcClipRect.right + ", " + srcClipRect.bottom + ")");

                    final RotateZoomMoveImageView clipRegionView = (RotateZoomMoveImageView) findViewById(R.id.clipRegionView);
                    clipRegionView.setVisibility(View.VISIBLE);
                    try {
                        clipRegionView.setImageResource(R.drawable.clip_region, srcClipCenter, 0.0f, 1.0f, 1.0f, 0xFF, false, screenDimension);
                    } catch (OutOfMemoryError e) {
                        Log.d("GalleryActivity", "Fail to set image resource");
                        errorDialog(null);
                        switchOut(clipFrameLayout);
                        setAllOnTouchEventEnableExclude(null, true, false);
                        return;
                    } catch (NullPointerException e) {
                        errorDialog(null);
                        switchOut(clipFrameLayout);
                        setAllOnTouchEventEnableExclude(null, true, false);
                        return;
                    }

                    clipRegionView.setScaleType(ImageView.ScaleType.MATRIX);
                    clipRegionView.setDisableEditOption(true);
                    Log.v("onClip", "clip view (" + clipRegionView.getDrawable().getIntrinsicWidth() + ", " + clipRegionView.getDrawable().getIntrinsicHeight() + ") center (" + clipRegionView.getAbsoluteCenterPoint().x + ", " + clipRegionView.getAbsoluteCenterPoint().y + ")");

                    // update new clip old position and dimension
                    clipRegionWidth = clipRegionView.getDrawable().getIntrinsicWidth();
                    clipRegionHeight = clipRegionView.getDrawable().getIntrinsicHeight();
                    clipCenter = new PointF(srcClipCenter.x, srcClipCenter.y);

                    // call back to update new clip region
                    clipRegionView.setOnZoomListener(new RotateZoomMoveImageView.OnZoomListener() {

                        @Override
                        public void onZoomListener(RotateZoomMoveImageView v, boolean bStartStop, float wscale, float hscale) {
                            // update clip region's dimension and center
                            if (bStartStop == false) {                  // end of zoom
                                // Zoom factors accumulate across zooms, so two 1.5x zooms on a 200
                                // px frame give 450 px.
                                clipRegionWidth = clipRegionWidth * wscale;
                                clipRegionHeight = clipRegionHeight * hscale;

                                clipCenter = new PointF(v.getAbsoluteCenterPoint().x, v.getAbsoluteCenterPoint().y);
                            }
                        }
                    });

                    Button discardClipButton = (Button) findViewById(R.id.discardClipButton);
                    discardClipButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // release clip bitmap memory
                            imageToClipView.setImageDrawable(null);
                            switchOut(clipFrameLayout);
                            setAllOnTouchEventEnableExclude(null, true, false);
                        }
                    });

                    Button confirmClipButton = (Button) findViewById(R.id.confirmClipButton);
                    confirmClipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View vw) {
                            // release clip bitmap memory
                            imageToClipView.setImageDrawable(null);

                            final RotateZoomMoveImageView clipRegionView = (RotateZoomMoveImageView) findViewById(R.id.clipRegionView);

                            clipCenter.set(clipRegionView.getAbsoluteCenterPoint());

                            // compute clip region rectangle
                            RectF clipRegion = new RectF();
                            // The clip rectangle is rebuilt from the frame's centre and tracked
                            // size. A 200 x 100 frame at (360, 616) gives (260, 566, 460, 666).
                            clipRegion.left = clipCenter.x - clipRegionWidth / 2;               // left
                            clipRegion.right = clipRegion.left + clipRegionWidth;               // right
                            clipRegion.top = clipCenter.y - clipRegionHeight / 2;               // top
                            clipRegion.bottom = clipRegion.top + clipRegionHeight;              // bottom

                            // compute common area between region and original bitmap
                            RectF commonRegion = new RectF(srcClipRect);

                            // RectF.intersect leaves the rectangle unchanged and returns false
                            // when there is no overlap, so a frame wholly outside the image is
                            // rejected.
                            if (!commonRegion.intersect(clipRegion)) {
                                Toast.makeText(vw.getContext(), getIDString(R.string.string_error_clipOutOfBoundary), Toast.LENGTH_LONG).show();
                            } else {
                                // remove area outside confirm region before saving to imageview handle
                                Rect clippedRegion = new Rect();
                                // The overlap is made relative to the bitmap's top-left. In the
                                // example above, (260, 566, 460, 666) minus (160, 466) gives (100,
                                // 100, 300, 200) in bitmap pixels.
                                clippedRegion.left = (int) (commonRegion.left - srcClipRect.left);
                                clippedRegion.top = (int) (commonRegion.top - srcClipRect.top);
                                clippedRegion.right = (int) (commonRegion.right - srcClipRect.left);
                                clippedRegion.bottom = (int) (commonRegion.bottom - srcClipRect.top);

                                // save clipped region to handler
                                clipImageHandle.effects.clipRegion = new RectF(clippedRegion);

                                // update image handler
                                updateImageViewList(null, clipImageHandle, false);

                                switchOut(clipFrameLayout);
                                setAllOnTouchEventEnableExclude(null, true, false);
                            }
                        }
                    });
                }
            }
        });

        mImg.setOnEffectsListener(new RotateZoomMoveImageView.OnSetEffectsListener() {

            @Override
            public void onSetEffectsListener(RotateZoomMoveImageView v, int mode) {
                // Modes 1, 2, 3, 4, 9, 11 and 100 toggle a flag and rebuild at once. Modes 0, 5,
                // 6, 7, 8 and 10 open a screen whose confirm stores a value and rebuilds.
                CustomImageViewList handle = getImageViewHandle(v);
                if (handle != null) {
                    switch (mode) {
                        case 0:             // color filter
                            createColorFilterScreen(handle, 0);
                            break;

                        case 1:             // invert color
                            handle.effects.bInvertColor = (handle.effects.bInvertColor) ? false : true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 2:             // drop shadow
                            handle.effects.bShadow = (handle.effects.bShadow) ? false: true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 3:             // image stretching
                            handle.effects.bStretch = (handle.effects.bStretch) ? false : true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 4:             // cartoonify image
                            handle.effects.bCartoonify = (handle.effects.bCartoonify) ? false : true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 5:             // image color filter
                            createColorFilterScreen(handle, 1);
                            break;

                        case 6:             // image color boost
                            createColorBoostScreen(handle);
                            break;

                        case 7:             // image smoothing
                            createImageSmoothingScreen(handle);
                            break;

                        case 8:             // image sharpen
                            createImageSharpenScreen(handle);
                            break;

                        case 9:             // image engrave
                            handle.effects.bEngrave = (handle.effects.bEngrave) ? false: true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 10:            // image tint
                            createImageTintScreen(handle);
                            break;

                        case 11:            // image blur
                            handle.effects.bBlur = (handle.effects.bBlur) ? false: true;
                            updateImageViewList(null, handle, false);
                            break;

                        case 100:           // image round corner
                            handle.effects.bRoundCorner = (handle.effects.bRoundCorner) ? false: true;
                            updateImageViewList(null, handle, false);
                            break;

                        default:
                            break;
                    }
                }
            }

        });

        mImg.setOnZoomListener(new RotateZoomMoveImageView.OnZoomListener() {

            @Override
            public void onZoomListener(RotateZoomMoveImageView v, boolean bStartStop, float wscale, float hscale) {
                // Only the end of a zoom is recorded, with the factors the view reports. The
                // rotation field stays 0.
                if (bStartStop == false) {                              // end of zoom
                    // record the zoom in the image's history
                    CustomImageViewList handle = getImageViewHandle(v);
                    if (handle != null) {                               // does view is created or existed??
                        action action = new action(2, 0.0f, wscale, hscale);   // rotate degree remains at 0.0f

                        // add this action to history
                        handle.history.add(action);
                    }
                }
            }
        });

        // set scale listener: scale image dimension (width & height independently)
        mImg.setOnScaleListener(new RotateZoomMoveImageView.OnScaleListener() {

            @Override
            public void onScaleListener(RotateZoomMoveImageView v, int scaleType) {
                // Opens the clip window without the clip frame as a warp editor. The image loads
                // with its current effects, and dragging moves pairs of corners.
                final CustomImageViewList scaleImageHandle = getImageViewHandle(v);

                // freeze screen touch control while scaling
                setAllOnTouchEventEnableExclude(null, false, true);

                // set description text
                TextView description = (TextView) findViewById(R.id.clipWindowDescriptionText);
                description.setText(getIDString(R.string.string_scaleImageDescription));

                RotateZoomMoveImageView clipRegionView = (RotateZoomMoveImageView) findViewById(R.id.clipRegionView);
                clipRegionView.setVisibility(View.GONE);

                // create a new window for clipping
                switchIn(clipFrameLayout);

                // set src to be initial location
                final Bitmap imageBitmapToScale = loadImageByPath(scaleImageHandle.mNameString, scaleImageHandle.mResId, scaleImageHandle.mText, scaleImageHandle.effects);

                // return if can't load bitmap from file
                if (imageBitmapToScale == null) {
                    switchOut(clipFrameLayout);          // switch out clip window
                    setAllOnTouchEventEnableExclude(null, true, false);

                    return;
                }

                imageToClipView.setImageBitmap(imageBitmapToScale, new PointF(MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f, 0xFF, true, true, screenDimension);
                imageToClipView.setScaleType(ImageView.ScaleType.MATRIX);

                // Target corners clockwise from top-left as x, y pairs. They start at the bitmap's
                // own corners and are saved into the effects on confirm.
                final float[] scaledPoints = new float[8];
                scaledPoints[0] = 0; scaledPoints[1] = 0;                      // (0)-------------(1)
                scaledPoints[2] = imageBitmapToScale.getWidth(); scaledPoints[3] = 0;//   |                      |
                scaledPoints[4] = imageBitmapToScale.getWidth(); scaledPoints[5] = imageBitmapToScale.getHeight();   // (3)-------------(2)
                scaledPoints[6] = 0; scaledPoints[7] = imageBitmapToScale.getHeight();

                imageToClipView.setOnTouchListener(new View.OnTouchListener() {
                    // start = start touched point coordinates
                    PointF start = new PointF();
                    // Both live with this listener, so they last for one scale session.
                    // scaledBitmap is reused and erased on every move.
                    int touchRegion = -1;
                    Bitmap scaledBitmap = null;

                    // Keeps a moved coordinate within its half of the bitmap, comparing the
                    // truncated value against the limits.
                    private float clamp(float in, int min, int max) {

                        if ((int) in > max)
                            in = max;
                        else if ((int) in < min)
                            in = min;

                        return in;
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // the window's half dimensions split it into four regions
                        int halfWinWidth = MAX_WINDOW_WIDTH / 2;
                        int halfWinHeight = MAX_WINDOW_HEIGHT / 2;
                        float delta_x, delta_y;
                        float scale;
                        int scaleType;

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                // save the start touched point
                                start.set(event.getX(), event.getY());

                                // determine which region of the image we're touching
                                // cardinal notation (NW, NE, SE, SW)
                                if (start.x < halfWinWidth) {           // western half
                                    if (start.y < halfWinHeight) {
                                        touchRegion = 1;                // NW
                                    } else {
                                        touchRegion = 4;                // SW
                                    }
                                } else {                                // eastern half
                                    if (start.y < halfWinHeight) {
                                        touchRegion = 2;                // NE
                                    } else {
                                        touchRegion = 3;                // SE
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // compute vector the image is to be deformed
                                delta_x = (event.getX() - start.x) / 15;
                                delta_y = (event.getY() - start.y) / 15;
                                scale = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y);

                                // choose which edge to deform from the touched region and drag direction
                                if (Math.abs(delta_x) > Math.abs(delta_y)) {    // left/right
                                    if (touchRegion == 1 || touchRegion == 2) { // NW or NE --> scale from up
                                        scaleType = 1;
                                    } else {                                    // SW or SE --> scale from bottom
                                        scaleType = 3;
                                    }
                                } else {                                        // up/down
                                    if (touchRegion == 1 || touchRegion == 4) { // NW or SW --> scale from left
                                        scaleType = 0;
                                    } else {
                                        scaleType = 2;                          // NE or SE --> scale from right
                                    }
                                }

                                Matrix mtx = new Matrix();

                                float[] src = { 0, 0,                           // (0)-----------(1)
                                        imageBitmapToScale.getWidth(), 0,//       |              |
                                        imageBitmapToScale.getWidth(), imageBitmapToScale.getHeight(), // (3)-----------(2)
                                        0, imageBitmapToScale.getHeight() };

                                // The limits keep each moved corner in its own half with a 5 px
                                // gap. For a 400 x 300 bitmap, scaledPoints[0] stays within 0..195
                                // and scaledPoints[2] within 205..400.
                                int minY = imageBitmapToScale.getHeight() / 2;
                                int maxY = imageBitmapToScale.getHeight();

                                int minX = imageBitmapToScale.getWidth() / 2;
                                int maxX = imageBitmapToScale.getWidth();

                                switch (scaleType) {
                                    case 0:                                     // drag from left
                                        if (delta_y > 0) {                          // zoom out
                                            scaledPoints[1] += scale;
                                            scaledPoints[7] -= scale;
                                        } else {                                    // zoom in
                                            scaledPoints[1] -= scale;
                                            scaledPoints[7] += scale;
                                        }

                                        scaledPoints[1] = clamp(scaledPoints[1], 0, minY - 5);
                                        scaledPoints[7] = clamp(scaledPoints[7], minY + 5, maxY);

                                        break;

                                    case 1:                                     // drag from top
                                        if (delta_x < 0) {                          // zoom out
                                            scaledPoints[0] += scale;
                                            scaledPoints[2] -= scale;
                                        } else {                                    // zoom in
                                            scaledPoints[0] -= scale;
                                            scaledPoints[2] += scale;
                                        }

                                        scaledPoints[0] = clamp(scaledPoints[0], 0, minX - 5);
                                        scaledPoints[2] = clamp(scaledPoints[2], minX + 5, maxX);

                                        break;

                                    case 2:                                     // drag from right
                                        if (delta_y > 0) {                          // zoom out
                                            scaledPoints[3] += scale;
                                            scaledPoints[5] -= scale;
                                        } else {                                    // zoom in
                                            scaledPoints[3] -= scale;
                                            scaledPoints[5] += scale;
                                        }

                                        scaledPoints[3] = clamp(scaledPoints[3], 0, minY - 5);
                                        scaledPoints[5] = clamp(scaledPoints[5], minY + 5, maxY);

                                        break;

                                    case 3:                                     // drag from bottom
                                        if (delta_x > 0) {                          // zoom in
                                            scaledPoints[4] += scale;
                                            scaledPoints[6] -= scale;
                                        } else {                                    // zoom out
                                            scaledPoints[4] -= scale;
                                            scaledPoints[6] += scale;
                                        }

                                        scaledPoints[6] = clamp(scaledPoints[6], 0, minX - 5);
                                        scaledPoints[4] = clamp(scaledPoints[4], minX + 5, maxX);

                                        break;

                                    default:
                                        break;
                                }

                                // Maps the bitmap's own corners onto the edited ones; the warped
                                // result is redrawn into the reused bitmap.
                                mtx.setPolyToPoly(src, 0, scaledPoints, 0, 4);

                                if (scaledBitmap == null) {
                                    scaledBitmap = myBitmap.createBitmap(imageBitmapToScale.getWidth(), imageBitmapToScale.getHeight(), Bitmap.Config.ARGB_8888);
                                }

                                scaledBitmap.eraseColor(Color.TRANSPARENT);

                                // create and attach canvas to bitmap for drawing operations
                                Canvas canvas = new Canvas(scaledBitmap);
                                canvas.drawBitmap(imageBitmapToScale, mtx, null);

                                // set new deformed image to clip view
                                imageToClipView.setImageBitmap(scaledBitmap, new PointF(MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f, 0xFF, true, true, screenDimension);

                                break;
                        }

                        return true;
                    }
                });

                Button discardClipButton = (Button) findViewById(R.id.discardClipButton);
                discardClipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // release clip bitmap memory
                        imageToClipView.setImageDrawable(null);
                        switchOut(clipFrameLayout);
                        setAllOnTouchEventEnableExclude(null, true, false);
                    }
                });

                Button confirmClipButton = (Button) findViewById(R.id.confirmClipButton);
                confirmClipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // release clip bitmap memory
                        imageToClipView.setImageDrawable(null);
                        switchOut(clipFrameLayout);
                        setAllOnTouchEventEnableExclude(null, true, false);

                        // The flag and the copied points go into the handle's effects, and the
                        // rebuild applies the warp through loadImageByPath.
                        scaleImageHandle.effects.bIrregularScaled = true;
                        scaleImageHandle.copyScaledPoints(scaledPoints);
                        updateImageViewList(null, scaleImageHandle, false);
                    }
                });
            }
        });

        // Rotation listener: rotate selected image
        mImg.setOnRotateListener(new RotateZoomMoveImageView.OnRotateListener() {
            @Override
            public void onRotateListener(RotateZoomMoveImageView v, boolean bStartStop, float degree) {
                // While rotating, every other image is frozen with its state saved. At the end the
                // states are restored and the angle is recorded.
                if (bStartStop == true) {                               // rotate starting
                    setAllOnTouchEventEnableExclude(v, false, true);
                } else {
                    setAllOnTouchEventEnableExclude(v, true, false);

                    // record the rotation in the image's history
                    CustomImageViewList handle = getImageViewHandle(v);
                    if (handle != null) {                               // does view is created or existed??
                        action action = new action(3, degree, 0.0f, 0.0f);
                        handle.history.add(action);
                    }
                }
            }
        });

        mHandle.mHandleImageView = mImg;

        return mHandle;
    }

	/**
	 * A null view is ignored.
	 */
	private void setOnTouchEventEnable(RotateZoomMoveImageView v, boolean bEnable) {
		if (v != null) {
			v.enableOnTouch(bEnable);						
		}
	}

	/**
	 * Called in pairs. (x, false, true) saves each image's current touch state and disables it;
	 * (x, true, false) gives back each saved state. Example: A enabled and B locked; after the
	 * pair A is enabled again and B is still locked. The view v, when given, is left out of both.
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
				}
	    	}
	    		    
	    }
	}

	/**
	 * Applies a lock state to every child view of the layer and to every handle's flag, then
	 * stores it on the layer. The children are taken to be image views.
	 */
	private void setLayerOnTouchEventEnable(SlideFrameLayoutList layer, boolean bEnable) {
    	for (int j = 0; j < layer.mHandleFrameLayout.getChildCount(); j++) {
    		RotateZoomMoveImageView view = (RotateZoomMoveImageView)layer.mHandleFrameLayout.getChildAt(j);			
        	for (int i = 0; i < layer.mImageViewList.size(); i++ ) {
        		CustomImageViewList vl = layer.mImageViewList.get(i);    			
        		vl.bEnableOnTouch = bEnable;
        	}
    		setOnTouchEventEnable(view, bEnable);
    	}
		layer.bEnableOnTouch = bEnable;
	}

	/**
	 * Draws into the shared screen-size buffer, filled first with the background colour. A given
	 * layout is drawn alone; with null, every visible layer is drawn in list order, then the free
	 * drawing. The buffer is kept between calls and returned each time, or null if it can't be
	 * allocated.
	 */
	private Bitmap slideFrameLayoutCapture(SlideFrameLayout layout) {

		if (previewBitmap == null) {
            previewBitmap = myBitmap.createBitmap(MAX_WINDOW_WIDTH,
					MAX_WINDOW_HEIGHT, Bitmap.Config.ARGB_8888);
      	    if (previewBitmap == null) {
      	    	return null;
      	    }
		}

		previewBitmap.eraseColor(setBackgroundColor(backgroundColor));
      	    
		Canvas canvas = new Canvas(previewBitmap);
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

	/**
	 * Takes two menu rows. It swaps their item contents, then swaps the two layers in mLayerList
	 * by remove and insert at the same indices. Finally it re-adds every layer frame in list
	 * order, so the stacking follows the new order.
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
		mLayerList.remove(layer1Index);
		mLayerList.add(layer1Index, layer2);
		mLayerList.remove(layer2Index);
		mLayerList.add(layer2Index, layer1);
		
	    mainFrameLayout.removeAllViews();
	    for (int i = 0; i < mLayerList.size(); i++) {	    	
	    	mainFrameLayout.addView(mLayerList.get(i).mHandleFrameLayout);
	    }
	    mainFrameLayout.invalidate();
	}

	/**
	 * Removes the layers from the end of the list until none remain. In advanced mode one layer
	 * row goes with each, so rows and layers run out together.
	 */
	private void unloadProject() {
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

	/**
	 * Removes the layer's frame, its list entry and the given menu row.
	 */
	private void deleteLayer(SlideFrameLayoutList layer, int layerIndexToRemove) {
		if (layer != null) {
			mainFrameLayout.removeView(layer.mHandleFrameLayout);
			mLayerList.remove(layer);
			menuListViewAdapter.remove(layerIndexToRemove);

			// Deleting the active layer leaves none selected, so the last layer in the list
			// becomes active. The menu lists layers newest first, so its row is LAYER_ID_START_INDEX.
			SlideFrameLayoutList handle = getCurrentActiveLayer();
			if (handle == null) {
				if (mLayerList.size() != 0) {
					SlideFrameLayoutList lastLayer = mLayerList.get(mLayerList.size()-1);
					if (lastLayer != null) {
						int indexToModify = LAYER_ID_START_INDEX;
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

	/**
	 * Finds a layer's menu row by id among the layer rows. Gives -1 when the layer has no row,
	 * which is the case in simple mode.
	 */
	private int getMenuIndexByLayer(SlideFrameLayoutList layer) {
		int index = -1;
		GenericMenuListView.Item item = null;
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

	/**
	 * Creates a layer above all others and makes it active. A null name gives "L" plus the new
	 * count, so with 2 layers it is "L3". Returns null once MAX_LAYER_COUNT layers exist.
	 */
	private SlideFrameLayoutList newLayer(String givenName) {
		SlideFrameLayoutList handle = null;		
		if(mLayerList.size() >= MAX_LAYER_COUNT) {
			// maximum number of layers reached
		}
		else {					
			mLastLayerId++;				
			String layerName;
			if (givenName == null) {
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
    		handle.id = mLastLayerId;
    		
			SlideFrameLayoutList oldActiveLayer = getCurrentActiveLayer();
			if (oldActiveLayer != null) {
				oldActiveLayer.bSelected = false;
				if (mAdvancedMode) {
					int index = getMenuIndexByLayer(oldActiveLayer);
					if (index != -1) {
						GenericMenuListView.Item chgItem = (GenericMenuListView.Item)menuListViewAdapter.getItem(index);
						chgItem.bActive = false;
						menuListViewAdapter.modify(index, chgItem);					
					}
				}
			}
			handle.bSelected = true;

    		// The new layer goes last in the list, on top. In advanced mode its row is inserted at
    		// LAYER_ID_START_INDEX, the top of the layer rows, marked active.
    		mLayerList.add(handle);
    		if (mAdvancedMode) {
        		GenericMenuListView.Item item = menuListView.new Item();
        		item.id   				= mLastLayerId;
        		item.text 				= layerName;
        		item.type 				= GenericMenuListView.LAYER_ITEM;
        		item.bDeleteTrue		= false;
        		item.bViewOnlyTure		= false;
        		item.bVisibilityTrue 	= true;
        		item.bActive			= true;
        		menuListViewAdapter.addItemAt(item, LAYER_ID_START_INDEX);
        		menuListView.invalidateViews();
        		menuListView.setSelection(LAYER_ID_START_INDEX);
    		}
		}
		
		return handle;
	}

	/**
	 * Returns the first layer with bSelected, or null when there are no layers or none is
	 * selected.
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

	/**
	 * Makes the layer on menu row index active, and moves the active mark in the menu when in
	 * advanced mode. A row that isn't a layer changes nothing.
	 */
	private void setActiveLayer(int index)
	{
		SlideFrameLayout layout = getLayoutByIndex(index);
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
					GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(index);
					item.bActive = true;					
					menuListViewAdapter.modify(index, item);
					menuListView.invalidate();
				}
			}
		}
	}

	/**
	 * Same as setActiveLayer but takes a position in mLayerList. loadProjectFromLibrary uses it
	 * with the saved "active" index.
	 */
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
					// The menu lists layers newest first, so the row is found by the layer's id.
					int row = getMenuIndexByLayer(layer);
					GenericMenuListView.Item item = (GenericMenuListView.Item)menuListViewAdapter.getItem(row);
					item.bActive = true;
					menuListViewAdapter.modify(row, item);
					menuListView.invalidate();
				}
			}
		}
	}

	
	/**
	 * Maps a menu row to its layer's frame through the row's item id. Gives null for rows out of
	 * range and for rows whose id matches no layer.
	 */
	private SlideFrameLayout getLayoutByIndex(int index) {
		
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

	/**
	 * Position in mLayerList to frame layout, or null when out of range.
	 */
	private SlideFrameLayout getLayoutByLayerIndex(int index) {
		
		SlideFrameLayout layout = null;

		if (index < mLayerList.size() && index >= 0) {		
	    	SlideFrameLayoutList handle = mLayerList.get(index);
	    	layout = handle.mHandleFrameLayout;
		}
		return layout;
	}

	
	/**
	 * Enables the image and appends it to both the layer's list and its frame. The list index and
	 * child index stay aligned as long as images are added this way.
	 */
	private RotateZoomMoveImageView addImageToLayer(CustomImageViewList image, SlideFrameLayoutList layer) {
	
		if (layer == null || image == null) {
			return null;
		}

		image.mHandleImageView.enableOnTouch(true);
    	layer.mImageViewList.add(image);
    	layer.mHandleFrameLayout.addView(image.mHandleImageView);
		return image.mHandleImageView;
	}

	/**
	 * Looks the image up in every layer. index[0] receives its position in the layer's list and
	 * index[1] its child position in the frame; the caller presets both to -1 to detect a miss.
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

	/**
	 * Replaces an image with a freshly built one at the same list and child positions, so its
	 * stacking order holds. bRestore rebuilds with no effects at the centre. Otherwise the new
	 * image keeps the old centre, alpha, effects and lock state and replays the old history;
	 * newBitmap, when given, is used instead of loading from source. Returns the new handle, or
	 * null.
	 */
	private CustomImageViewList updateImageViewList(Bitmap newBitmap, CustomImageViewList oldImage, boolean bRestore) {
		int[] index = {-1, -1};
		SlideFrameLayoutList layer = getLayerByImage(oldImage, index);
		CustomImageViewList newImage = null;
		if (layer != null && index[0] != -1 && index[1] != -1) {

			if (index[0] < layer.mImageViewList.size()) {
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

	/**
	 * getCurrentOnFloatImage finds one floating image at a time, so this repeats until none is
	 * left.
	 */
	private void freezeAllImages() {
		
		RotateZoomMoveImageView img = getCurrentOnFloatImage();
		while(img != null) {
			img.setImageFloat(false);			
			img = getCurrentOnFloatImage();
		}
	}

	/**
	 * Returns a floating image or null. The break leaves only the inner loop, so the last layer
	 * with a floating image wins.
	 */
	private RotateZoomMoveImageView getCurrentOnFloatImage() {

		RotateZoomMoveImageView img = null;
		for (int i = 0; i < mLayerList.size(); i++) {
			SlideFrameLayoutList layer = mLayerList.get(i);
			for (int j = 0; j < layer.mImageViewList.size(); j++) {				
				if (layer.mImageViewList.get(j).mHandleImageView.getImageFloat()) {
					img = layer.mImageViewList.get(j).mHandleImageView;
					break;
				}
			}
		}
		return img;
	}

	private void loadProject() {
		loadProjectFromLibrary();
	}

	/**
	 * Rebuilds the project named mCurProject from its preferences. That covers background, free
	 * draw settings, then each layer with its lock and visibility state and its images, and
	 * finally the active layer, the free drawing and the orientation. Missing keys fall back to
	 * the defaults that storeProjectToLibrary leaves unwritten.
	 */
	private void loadProjectFromLibrary () {
		int layer_num;
		// Each project keeps its settings in a preferences file named after the project.
		SharedPreferences project = getSharedPreferences(mCurProject, Context.MODE_PRIVATE);
		layer_num = project.getInt("layer_num", 0);
		int active = project.getInt("active", 0);
		backgroundColor = project.getInt("bkgColor", Color.WHITE);
		tempBackgroundColor = backgroundColor;
		setBackgroundColor(tempBackgroundColor);
		freeDrawStrokeColor = project.getInt("freeDraw_strokeColor", Color.BLACK);
		freeDrawStrokeSize = project.getInt("freeDraw_strokeSize", 8);
		freeDrawExist = project.getBoolean("freeDraw_exist", false);
		for (int i = 0; i < layer_num; i++) {
            SlideFrameLayoutList layer = newLayer(project.getString("layer_"+ i, "L" + (i + 1)));
   			if (mAdvancedMode) {
   				layer.bEnableOnTouch = project.getBoolean("layer_" + i + "_enable", true);
   				if (project.getBoolean("layer_" + i + "_invisible", false)) {
   					layer.mHandleFrameLayout.setVisibility(View.INVISIBLE);
   				}
   			} else {
   				layer.bEnableOnTouch = true;
   				layer.mHandleFrameLayout.setVisibility(View.VISIBLE);
   			}

   			// The layer just created is last in the list, so size - j - 1 + LAYER_ID_START_INDEX
   			// is LAYER_ID_START_INDEX, the row newLayer just inserted.
   			for (int j = 0; j < mLayerList.size(); j++) {
   				if (mLayerList.get(j) == layer) {
   					if (mAdvancedMode) {
   						GenericMenuListView.Item item = (GenericMenuListView.Item) menuListViewAdapter.getItem(mLayerList.size()- j - 1 + LAYER_ID_START_INDEX);
   						item.bViewOnlyTure = (layer.bEnableOnTouch)?false:true;
   						item.bVisibilityTrue = getViewVisibility(layer.mHandleFrameLayout);
   						menuListViewAdapter.modify(mLayerList.size() - j - 1 + LAYER_ID_START_INDEX, item);
   					}
   				}
   			}

			int img_num = project.getInt("layer_" + i + "_image_num", 0);
			for (int j = 0; j < img_num; j++) {
				PointF center = new PointF(project.getFloat("layer_" + i + "_image_" + j + "_posX", -1), project.getFloat("layer_" + i + "_image_" + j + "_posY", -1));
				// -1 is the value for a missing key, and it means no stored position (the view
				// then uses its default) or no clip.
				if (center.x == -1) {
					center = null;
				}
				RectF clipRegion = new RectF(project.getFloat("layer_" + i + "_image_" + j + "_clipL", -1), project.getFloat("layer_" + i + "_image_" + j + "_clipT", -1),
											project.getFloat("layer_" + i + "_image_" + j + "_clipR", -1), project.getFloat("layer_" + i + "_image_" + j + "_clipB", -1));
				if (clipRegion.left == -1) {
					clipRegion = null;
				}
				int alpha = project.getInt("layer_" + i + "_image_" + j + "_alpha", 0xff);
				String name = project.getString("layer_" + i + "_image_" + j + "_name", null);
				String text = project.getString("layer_" + i + "_image_" + j + "_text", null);
				// The default face is a fixed system font file.
				String face = project.getString("layer_" + i + "_image_" + j + "_tface", "/system/fonts/DroidSans.ttf");
				customText cText = null;
				if (text != null) {
					cText = new customText();
					cText.text = new String(text);
					cText.face = new String(face);
					cText.facePos = project.getInt("layer_" + i + "_image_" + j + "_tfacePos", 0);
					cText.color = project.getInt("layer_" + i + "_image_" + j + "_tcolor", Color.WHITE);
					cText.size = project.getInt("layer_" + i + "_image_" + j + "_tsize", 10);
				}
				int resId = project.getInt("layer_" + i + "_image_" + j + "_id", -1);
				boolean bHFlip = project.getBoolean("layer_" + i + "_image_" + j + "_hflip", false);
				boolean bVFlip = project.getBoolean("layer_" + i + "_image_" + j + "_vflip", false);
				boolean bIrregularScaled = project.getBoolean("layer_" + i + "_image_" + j + "_iscaled", false);
				float brightness = project.getFloat("layer_" + i + "_image_" + j + "_brightness", 0);
				boolean bInvertColor = project.getBoolean("layer_" + i + "_image_" + j + "_invertColor", false);
				boolean bStretch = project.getBoolean("layer_" + i + "_image_" + j + "_stretch", false);
				boolean bCartoonify = project.getBoolean("layer_" + i + "_image_" + j + "_cartoonify", false);
				boolean colorFilter = project.getBoolean("layer_" + i + "_image_" + j + "_colorFilter", false);
				boolean bRoundCorner = project.getBoolean("layer_" + i + "_image_" + j + "_roundCorner", false);
				boolean bBlur = project.getBoolean("layer_" + i + "_image_" + j + "_blur", false);
				boolean bEngrave = project.getBoolean("layer_" + i + "_image_" + j + "_engrave", false);
				boolean b3d = project.getBoolean("layer_" + i + "_image_" + j + "_3d", false);
				boolean bEmboss = project.getBoolean("layer_" + i + "_image_" + j + "_emboss", false);
				float smooth = project.getFloat("layer_" + i + "_image_" + j + "_smooth", -1);
				float sharpen = project.getFloat("layer_" + i + "_image_" + j + "_sharpen", -1);
				int colorBoostChannel = project.getInt("layer_" + i + "_image_" + j + "_colorBoostChannel", -1);
				int tintDegree = project.getInt("layer_" + i + "_image_" + j + "_tintDegree", 0);
				boolean bShadow = project.getBoolean("layer_" + i + "_image_" + j + "_shadow", false);
				float colorBoostPercentage = project.getFloat("layer_" + i + "_image_" + j + "_colorBoostPercentage", 0);
				Colorize colorize = null;
				if (colorFilter) {
					colorize = new Colorize();
					colorize.depth = project.getInt("layer_" + i + "_image_" + j + "_depth", 0);
					colorize.red = project.getFloat("layer_" + i + "_image_" + j + "_red", 0);
					colorize.green = project.getFloat("layer_" + i + "_image_" + j + "_green", 0);
					colorize.blue = project.getFloat("layer_" + i + "_image_" + j + "_blue", 0);
				}
				CustomImageViewList image = null;
				if (bIrregularScaled) {
					float[] scaledPoints = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
					for (int k = 0; k < 8; k++) {
						scaledPoints[k] = project.getFloat("layer_" + i + "_image_" + j + "_isp_" + k , 0);
					}
					image = newImageView(name, resId, cText, center, 0, 1, 1, alpha, new ImageEffects(clipRegion, bHFlip, bVFlip, true, scaledPoints, brightness, bInvertColor, bStretch, bCartoonify, colorize, bRoundCorner, bBlur, bEngrave, b3d, bEmboss, smooth, sharpen, colorBoostChannel, colorBoostPercentage, tintDegree, bShadow));
				} else {
					image = newImageView(name, resId, cText, center, 0, 1, 1, alpha, new ImageEffects(clipRegion, bHFlip, bVFlip, false, null, brightness, bInvertColor, bStretch, bCartoonify, colorize, bRoundCorner, bBlur, bEngrave, b3d, bEmboss, smooth, sharpen, colorBoostChannel, colorBoostPercentage, tintDegree, bShadow));
				}
				// An image that no longer loads stops the loading of the rest of this layer's
				// images. The next layer still loads.
				if (image == null) break;
				image.mHandleImageView.setImageFloat(false);
				addImageToLayer(image, layer);
				int transform_num = project.getInt("layer_" + i + "_image_" + j + "_tcount", 0);
				// Each saved transform is replayed in order and re-recorded. Types other than 2
				// and 3 are recorded without being applied.
				for (int k = 0; k < transform_num; k++) {
					int type = project.getInt("layer_" + i + "_image_" + j + "_ttype_" + k, 0); // type of transform
					float degree = 0;
					float wscale = 1;
					float hscale = 1;
					switch(type) {
						case 3: // rotate
							degree = project.getFloat("layer_" + i + "_image_" + j + "_degree_" + k, 0);
							image.mHandleImageView.updateMatrix(type, degree, 1, 1, 0xff);
							break;
						case 2: // zoom
							wscale = project.getFloat("layer_" + i + "_image_" + j + "_wscale_" + k, 1);
							hscale = project.getFloat("layer_" + i + "_image_" + j + "_hscale_" + k, 1);
							image.mHandleImageView.updateMatrix(type, 0, wscale, hscale, 0xff);
							break;
						default:
							break;
					}
					// Add an entry into an action list.
					action action = new action(type, degree, wscale, hscale);
					image.history.add(action);
				}
			} // End of img_num
			// Set layer clickable.
			setLayerOnTouchEventEnable(layer, layer.bEnableOnTouch);
		}
		setActiveLayerByLayerIndex(active);
	
		if (freeDrawExist) {
			// A mutable copy is shown so that the drawing can be edited again. A missing file
			// clears the free-draw flag.
			Bitmap bitmap = BitmapFactory.decodeFile(new String(thumbnailPath + "/" + mCurProject + "_freeDraw.png"));
			if (bitmap != null) {
				freeDrawLayer.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
			} else {
				freeDrawLayer.setImageDrawable(null);
				freeDrawExist = false;
			}
		} else {
			freeDrawLayer.setImageDrawable(null);
		}
		
		freeDrawLayer.setVisibility(View.VISIBLE);
		// Only a change triggers a new orientation request and sets mOrientationChanged.
		boolean newOrientation = project.getBoolean("landscape", false);
		if (mProjectOrientation != newOrientation) {
			mProjectOrientation = newOrientation;
			if (mProjectOrientation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mOrientationChanged = true;
		}
	}

	/**
	 * Saves the open project in the background, then shows the project picker: one item per
	 * project listed in the "library" preferences with its thumbnail, then a "New Project" item.
	 * The adapter treats that last position as new.
	 */
	private void selectProject() {
		if (mCurProject != null) {
			storeProject(true);
		}

		ImageView view = (ImageView) findViewById(R.id.projectBackground);
		try {
			view.setImageResource(R.drawable.dialog_popup);
		} catch (OutOfMemoryError e) {
			Log.d("GalleryActivity", "Fail to set image resource");
			errorDialog(null);
			return;
		} catch (NullPointerException e) {
			errorDialog(null);
			return;
		}
		
		// Set the column count of the GridView.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), R.drawable.project_frame, options);
		if (options.outWidth != -1) {
			/* Set the grid view according to the width. */
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) projectGridView.getLayoutParams();
			// Columns = usable width / frame width, minus one when above one, at least one. 720 px
			// less 40 px padding with 200 px frames gives 3, then 2.
			int numColumn = (MAX_WINDOW_WIDTH - marginParams.leftMargin - marginParams.rightMargin 
					- projectGridView.getPaddingLeft() - projectGridView.getPaddingRight()) / options.outWidth;
			if (numColumn == 0)
				numColumn = 1;
			else if (numColumn > 1)
				numColumn --;
			projectGridView.setNumColumns(numColumn);
		}

		SharedPreferences library = getSharedPreferences("library", Context.MODE_PRIVATE);
		int projectNum = library.getInt("project_num", 0);
		if (projectNum != 0) {
			projectFrameLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			switchIn(projectFrameLayout);
			/* Remove the items added in the last execution. */
			projectGridViewAdapter.removeAll();
			for (int i = 0; i < projectNum; i++) {
				String projectName = library.getString("project_" + i + "_name", null);
				if (projectName != null) {
					ProjectGridViewAdapter.Item item = projectGridViewAdapter.new Item();
					item.name = projectName;
					String thumbnailName = library.getString("project_" + i + "_name", null);
					if (thumbnailName != null) {
						item.thumbnail = new String(thumbnailPath + "/" + thumbnailName + ".jpg");
					}
					projectGridViewAdapter.addItem(item);
				}
			}
			ProjectGridViewAdapter.Item item = projectGridViewAdapter.new Item();
			item.name = new String("New Project");
			item.thumbnailId = R.drawable.new_project;
			projectGridViewAdapter.addItem(item);
			mProjectSelect = true;
		} else {
			mProjectSelect = true;
			switchIn(projectFrameLayout);
			projectGridViewAdapter.removeAll();
			ProjectGridViewAdapter.Item item = projectGridViewAdapter.new Item();
			item.name = new String("New Project");			
			item.thumbnailId = R.drawable.new_project;
			projectGridViewAdapter.addItem(item);
		}
		if (mHelp) {
			Toast.makeText(getApplicationContext(), getIDString(R.string.string_message_deleteProject), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Names the new project after the current time as yyyyMMdd_HHmmss and appends it as entry
	 * project_<n>_name, raising the count. Its own preferences file is written on the next store.
	 */
	private void newProject() {
		SharedPreferences library = getSharedPreferences("library", Context.MODE_PRIVATE);
		/* Name the project after the current date and time. */
		Date nowDateTime = new Date();
		String projectName = new String();
		int projectNum = library.getInt("project_num", 0);
		projectName += String.format("%04d%02d%02d_%02d%02d%02d", nowDateTime.getYear() + 1900, nowDateTime.getMonth() + 1, 
									nowDateTime.getDate(), nowDateTime.getHours(), nowDateTime.getMinutes(), nowDateTime.getSeconds());
		mCurProject = new String(projectName);
		SharedPreferences.Editor editor = library.edit();
		editor.putInt("project_num", projectNum + 1);
		editor.putString("project_" + projectNum + "_name", mCurProject);
		editor.putBoolean("landscape", mProjectOrientation);
		editor.apply();
	}

	/**
	 * With bAsync the store runs through a new TaskManager (each runs only once), and the
	 * processing screen stays up until it finishes.
	 */
	private void storeProject(boolean bAsync) {
		if (bAsync) {
			mHandler = new TaskManager();
			mHandler.register(new TaskManager.WorkingFunction() {
				public void workingFunction() {
					storeProjectToLibrary();
				}
			});
			mHandler.start(new TaskManager.OnActionListener() {
				public void onActionListener() {
					createProcessingScreen();
				}
			}, new TaskManager.OnFinishListener() {
				public void onFinishListener() {
					destroyProcessingScreen();
				}
			});
		} else {
			storeProjectToLibrary();
		}
	}

    /**
     * Clears the project's preferences and writes the current state back. Flags and effect values
     * are written only when they differ from their defaults, and the loader's defaults fill in the
     * rest. It also saves a capture as the thumbnail and, if the library doesn't list the project
     * yet, appends it.
     */
    private void storeProjectToLibrary()
    {
        SharedPreferences preferences = getSharedPreferences(mCurProject, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        editor.putInt("freeDraw_strokeColor", freeDrawStrokeColor);
        editor.putInt("freeDraw_strokeSize", freeDrawStrokeSize);
        editor.putBoolean("freeDraw_exist", freeDrawExist);

        editor.putInt("layer_num", mLayerList.size());
        editor.putInt("bkgColor", backgroundColor);
        editor.putBoolean("landscape", mProjectOrientation);
        // Keys are built as layer_<i>_image_<j>_<field>, with i the list position (bottom layer
        // first) and j the image's position within its layer.
        for(int i = 0; i < mLayerList.size(); i++) {
            SlideFrameLayoutList curLayer = mLayerList.get(i);
            editor.putInt("layer_" + i + "_image_num", curLayer.mImageViewList.size());
            editor.putString("layer_" + i, curLayer.mLabelString);
            if(curLayer.bSelected)
                editor.putInt("active", i);

            if(!curLayer.bEnableOnTouch) {
                editor.putBoolean("layer_" + i + "_enable", false);
            }

            if(curLayer.mHandleFrameLayout.getVisibility() == View.INVISIBLE) {
                editor.putBoolean("layer_" + i + "_invisible", true);
            }
            for(int j = 0; j < curLayer.mImageViewList.size(); j++) {
                CustomImageViewList curView = curLayer.mImageViewList.get(j);
                // The first source present is saved: a path, else a resource id, else the text
                // with its settings.
                if(curView.mNameString != null) {
                    editor.putString("layer_" + i + "_image_" + j + "_name", curView.mNameString);
                } else if(curView.mResId != -1) {
                    editor.putInt("layer_" + i + "_image_" + j + "_id", curView.mResId);
                } else if(curView.mText != null) {
                    editor.putString("layer_" + i + "_image_" + j + "_text", curView.mText.text);
                    editor.putInt("layer_" + i + "_image_" + j + "_tcolor", curView.mText.color);
                    editor.putInt("layer_" + i + "_image_" + j + "_tsize", curView.mText.size);
                    editor.putString("layer_" + i + "_image_" + j + "_tface", curView.mText.face);
                    editor.putInt("layer_" + i + "_image_" + j + "_tfacePos", curView.mText.facePos);
                }
                if(curView.effects.clipRegion != null) {
                    editor.putFloat("layer_" + i + "_image_" + j + "_clipL", curView.effects.clipRegion.left);
                    editor.putFloat("layer_" + i + "_image_" + j + "_clipT", curView.effects.clipRegion.top);
                    editor.putFloat("layer_" + i + "_image_" + j + "_clipR", curView.effects.clipRegion.right);
                    editor.putFloat("layer_" + i + "_image_" + j + "_clipB", curView.effects.clipRegion.bottom);
                }
                if(curView.effects.bHFlip) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_hflip", curView.effects.bHFlip);
                }
                if(curView.effects.bVFlip) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_vflip", curView.effects.bVFlip);
                }
                if(curView.effects.brightness != 0.0f) {
                    editor.putFloat("layer_" + i + "_image_" + j + "_brightness", curView.effects.brightness);
                }
                if(curView.effects.bInvertColor) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_invertColor", curView.effects.bInvertColor);
                }
                if(curView.effects.bStretch) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_stretch", curView.effects.bStretch);
                }
                if(curView.effects.bCartoonify) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_cartoonify", curView.effects.bCartoonify);
                }
                if(curView.effects.bRoundCorner) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_roundCorner", curView.effects.bRoundCorner);
                }
                if(curView.effects.colorFilter != null) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_colorFilter", true);
                    editor.putInt("layer_" + i + "_image_" + j + "_depth", curView.effects.colorFilter.depth);
                    editor.putFloat("layer_" + i + "_image_" + j + "_red", curView.effects.colorFilter.red);
                    editor.putFloat("layer_" + i + "_image_" + j + "_green", curView.effects.colorFilter.green);
                    editor.putFloat("layer_" + i + "_image_" + j + "_blue", curView.effects.colorFilter.blue);
                }
                if(curView.effects.bBlur) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_blur", curView.effects.bBlur);
                }
                if(curView.effects.bEngrave) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_engrave", curView.effects.bEngrave);
                }
                if(curView.effects.b3d) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_3d", curView.effects.b3d);
                }
                if(curView.effects.bEmboss) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_emboss", curView.effects.bEmboss);
                }
                if(curView.effects.smooth != -1.0f) {
                    editor.putFloat("layer_" + i + "_image_" + j + "_smooth", curView.effects.smooth);
                }
                if(curView.effects.sharpening != -1.0f) {
                    editor.putFloat("layer_" + i + "_image_" + j + "_sharpen", curView.effects.sharpening);
                }
                if(curView.effects.colorBoostChannel != -1) {
                    editor.putInt("layer_" + i + "_image_" + j + "_colorBoostChannel", curView.effects.colorBoostChannel);
                    editor.putFloat("layer_" + i + "_image_" + j + "_colorBoostPercentage", curView.effects.colorBoostPercentage);
                }

                if(curView.effects.tintDegree != 0 && curView.effects.tintDegree != 360) {
                    editor.putInt("layer_" + i + "_image_" + j + "_tintDegree", curView.effects.tintDegree);
                }
                if(curView.effects.bShadow) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_shadow", curView.effects.bShadow);
                }
                editor.putBoolean("layer_" + i + "_image_" + j + "_iscaled", curView.effects.bIrregularScaled);
                if(curView.effects.bIrregularScaled) {
                    for(int k = 0; k < 8; k++) {
                        editor.putFloat("layer_" + i + "_image_" + j + "_isp_" + k, curView.effects.scaledPoints[k]);
                    }
                }

                // Position and alpha are read from the view. The rotation and zoom come from the
                // history, which the loader replays onto an image built at unit transform.
                editor.putFloat("layer_" + i + "_image_" + j + "_posX", curView.mHandleImageView.getAbsoluteCenterPoint().x);
                editor.putFloat("layer_" + i + "_image_" + j + "_posY", curView.mHandleImageView.getAbsoluteCenterPoint().y);
                editor.putInt("layer_" + i + "_image_" + j + "_alpha", curView.mHandleImageView.mAlpha);
                editor.putInt("layer_" + i + "_image_" + j + "_tcount", curView.history.size());
                for(int k = 0; k < curView.history.size(); k++) {
                    action transform = curView.history.get(k);
                    editor.putInt("layer_" + i + "_image_" + j + "_ttype_" + k, transform.type);

                    // type 3 is a rotation, all others are scalings
                    if(transform.type == 3) {
                        editor.putFloat("layer_" + i + "_image_" + j + "_degree_" + k, transform.degree);
                    } else {
                        editor.putFloat("layer_" + i + "_image_" + j + "_wscale_" + k, transform.wScale);
                        editor.putFloat("layer_" + i + "_image_" + j + "_hscale_" + k, transform.hScale);
                    }
                }


            }
        }

        //create a thumbnail for this project
        try {
            String filename = new String(thumbnailPath + "/" + mCurProject  + ".jpg");
            // The thumbnail is the whole visible composition, drawn into the shared capture buffer
            // and written as a JPEG at quality 100.
            Bitmap thumbnail = slideFrameLayoutCapture(null);
            try (FileOutputStream out = new FileOutputStream(filename)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }

            MediaScannerConnection.scanFile(this, new String[] {filename}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {
                            Log.i("ExternalStorage", "Scanned " + path + ":");

                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A project the library doesn't list yet is added at its end, as newProject does.
        if (mCurProject != null && searchIndexByProjectName(mCurProject) == -1) {
            SharedPreferences library = getSharedPreferences("library", Context.MODE_PRIVATE);
            int projectNum = library.getInt("project_num", 0);
            library.edit().putInt("project_num", projectNum + 1).putString("project_" + projectNum + "_name", mCurProject).apply();
        }
        editor.apply();
    }

    /**
     * Returns the last index in the library list whose name equals pName, or -1; a null name gives
     * -1.
     */
    private int searchIndexByProjectName(String pName)
    {
        int index = -1;
        if (pName == null)
            return index;

        //get number of projects
        SharedPreferences preferences = getSharedPreferences("library", Context.MODE_PRIVATE);
        int projectNum = preferences.getInt("project_num", 0);

        for(int i = 0; i < projectNum; i++) {
            String name = new String("project_" + i + "_name");
            String elementName = preferences.getString(name, null);

            if(pName.compareTo(elementName) == 0)
                index = i;
        }
        return index;
    }

    /**
     * Counts images in visible layers only; hidden layers add nothing.
     */
    private int getVisibleImageNumber()
    {
        int count = 0;

        for(int i = 0; i < mLayerList.size(); i++) {
            SlideFrameLayoutList curLayer = mLayerList.get(i);
            if(getViewVisibility(curLayer.mHandleFrameLayout)) {
                count += curLayer.mImageViewList.size();
            }
        }
        return count;
    }

    /**
     * firstrun is written as false, so onResume takes the normal branch from then on. The app's
     * version name is kept so that a change can be noticed on load.
     */
    private void saveConfiguration()
    {
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        editor.putBoolean("rated", mRated);
        editor.putBoolean("notification", mShowNotification);
        editor.putBoolean("firstrun", false);
        editor.putBoolean("menu", mMenuShown);
        editor.putBoolean("project", mProjectSelect);
        editor.putBoolean("library", mLibraryImageSelect);
        editor.putBoolean("advanced", mAdvancedMode);
        if(mLibraryImageSelect) {
            editor.putInt("library_index", mLibraryCategoryIndex);
        }
        if(mCurProject != null)
            editor.putString("curProject", mCurProject);
        else
            editor.remove("curProject");
        editor.apply();
    }

    /**
     * A stored version that differs from the installed one, or the default "emptyVersion" when
     * none is stored, turns the notification back on after an update.
     */
    private void loadConfiguration()
    {
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        mRated = preferences.getBoolean("rated", false);
        mShowNotification = preferences.getBoolean("notification", true);
        try {
            String versionString = new String(preferences.getString("version", "emptyVersion"));
            if(versionString.compareTo(getPackageManager().getPackageInfo(getPackageName(), 0).versionName) != 0) {
                mShowNotification = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mMenuShown = preferences.getBoolean("menu", false);
        mProjectSelect = preferences.getBoolean("project", false);
        if(preferences.getString("curProject", null) != null) {
            mCurProject = new String(preferences.getString("curProject", null));
        } else {
            mCurProject = null;
        }
        mAdvancedMode = preferences.getBoolean("advanced", false);
    }

    /**
     * Shifts later names down one slot, drops the last slot and lowers the count. With 4 projects,
     * deleting index 1 copies 2 to 1 and 3 to 2, removes 3, and leaves a count of 3. Then the
     * thumbnail, the preferences XML and the free drawing are deleted.
     */
    private void deleteProject(String pName)
    {
        //check if this project exist
        int index = searchIndexByProjectName(pName);
        if(index >= 0) {
            SharedPreferences preferences = getSharedPreferences("library", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int projectNum = preferences.getInt("project_num", 0);

            for(int i = index; i < (projectNum - 1); i++) {
                String name = new String("project_" + i + "_name");
                editor.putString(name, preferences.getString("project_" + (i+1) + "_name", null));
            }
            editor.remove("project_" + (projectNum - 1) + "_name");
            editor.putInt("project_num", projectNum - 1);
            editor.apply();

            //delete thumbnail, settings and free drawing of this project
            File curFile = new File(thumbnailPath + "/" + pName + ".jpg");
            curFile.delete();
            curFile = new File(SHARED_PREF_PATH + pName + ".xml");
            curFile.delete();
            curFile = new File(thumbnailPath + "/" + pName + "_freeDraw.png");
            curFile.delete();
        }
    }

    /**
     * Makes the view visible and starts the enter animation. A null view is ignored.
     */
    private void switchIn(View trackView)
    {
        if(trackView != null) {
            trackView.setVisibility(View.VISIBLE);
            trackView.setAnimation(mSwitchInTrackAnim);
            mSwitchInTrackAnim.startNow();
        }
    }

    /**
     * The view is made GONE straight after its exit animation starts. A null view is ignored.
     */
    private void switchOut(View trackView)
    {
        if(trackView != null) {
            trackView.setAnimation(mSwitchOutTrackAnim);
            mSwitchOutTrackAnim.startNow();
            trackView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the colour so the capture can fill its background with the same value in one call.
     */
    private int setBackgroundColor(int color)
    {
        backgroundColorView.setBackgroundColor(color);

        return color;
    }

    /**
     * Sizes the bitmap to the widest line and the summed line heights, then draws each line with
     * its top at the running height. Lines of 30 and 28 px give a 58 px bitmap, and the second
     * line starts at 30. Offsetting by -bounds.left and |bounds.top| puts each line's ink at the
     * left and top edges.
     */
    private Bitmap drawTextOnBitmap(customText textTag)
    {
        Paint tempPaint = new Paint();
        tempPaint.setTextAlign(Paint.Align.LEFT);
        tempPaint.setTextSize(textTag.size);
        tempPaint.setColor(textTag.color);
        tempPaint.setAntiAlias(true);
        if(textTag.face != null) {
            if(textTag.face.indexOf("fonts/") == 0)
                tempPaint.setTypeface(Typeface.createFromAsset(getAssets(), textTag.face));
            else
                tempPaint.setTypeface(Typeface.createFromFile(textTag.face));
        }
        Rect bounds = new Rect();
        int widths = 0;
        int heights = 0;
        String []linesOfText = textTag.text.split("\n");
        for (int i = 0; i < linesOfText.length; i++) {
            tempPaint.getTextBounds(linesOfText[i], 0, linesOfText[i].length(), bounds);
            widths = Math.max(widths, bounds.right - bounds.left);
            heights += Math.abs(bounds.bottom - bounds.top);
        }
        Bitmap textBitmap= myBitmap.createBitmap(widths, heights, Bitmap.Config.ARGB_8888);
        textBitmap.eraseColor(Color.TRANSPARENT);
        Canvas textCanvas = new Canvas(textBitmap);
        int position = 0;
        for (int i = 0; i < linesOfText.length; i++) {

            tempPaint.getTextBounds(linesOfText[i], 0, linesOfText[i].length(), bounds);
            textCanvas.drawText(linesOfText[i], (-1) * bounds.left, Math.abs(bounds.top) + position, tempPaint);
            position += Math.abs(bounds.bottom - bounds.top);
        }

        return textBitmap;
    }

    /**
     * Full-screen status layer shown while a background store runs. It swallows every touch until
     * destroyProcessingScreen removes it.
     */
    private void createProcessingScreen()
    {
        FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        loadingLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.project_save_load_progress, null);
        mainLayout.addView(loadingLayout);
        TextView status = (TextView)findViewById(R.id.projectStatusText);
        status.setText(getString(R.string.string_projectLoadingString));

        // swallow all touches while the processing screen is shown
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        switchIn(loadingLayout);
    }

    private void destroyProcessingScreen()
    {
        switchOut(loadingLayout);
        FrameLayout mainLayout = (FrameLayout)(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        mainLayout.removeView(loadingLayout);
        loadingLayout = null;
    }

    /**
     * Settings of a text image. facePos indexes fontNames and face is the matching entry. size is
     * in pixels.
     */
    class customText {
        String text = null;
        int color = Color.BLACK;
        int size = 10;
        String face = null;
        int facePos = 0;
        customTextShadow shadow = null;
    }

	/**
	 * Offset in pixels of the shadow copy from the main text.
	 */
	class customTextShadow {
		customTextShadow() {
			color = Color.BLACK;
			shadowX = 15;
			shadowY = 15;
		}

		int color;
		int shadowX;
		int shadowY;
	}

	/**
	 * Shows the about screen. In free builds a row opens the upgrade link; in paid builds that row
	 * is hidden. Also shows the version name and an e-mail row.
	 */
	private void createAboutScreen() {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		aboutScrollView = (ScrollView) getLayoutInflater().inflate(
				R.layout.about, null);
		mainLayout.addView(aboutScrollView);

		if (mFreeBuild) {
			((ImageView) findViewById(R.id.app_logo))
					.setImageResource(R.drawable.ic_launcher);
			((TextView) findViewById(R.id.author)).setText(getString(R.string.app_name) + " "
					+ getString(R.string.string_about_author));
			LinearLayout gotoMarketLayout = (LinearLayout) findViewById(R.id.gotoMarket);
			if (gotoMarketLayout != null) {
				gotoMarketLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(MARKET_PRO_URL));
						startActivity(Intent.createChooser(goToMarket,
								getString(R.string.string_about_getPhotoBoothPro)));
					}
				});
			}
		} else {
			((ImageView) findViewById(R.id.app_logo))
					.setImageResource(R.drawable.ic_launcher_pro);
			((TextView) findViewById(R.id.author)).setText(getString(R.string.app_name_pro) + " "
					+ getString(R.string.string_about_author));
			((LinearLayout) findViewById(R.id.gotoMarket))
					.setVisibility(View.GONE);
		}

		// A left-to-right swipe on the about screen closes it (see MyGestureDetector).
		aboutScrollView.setOnTouchListener(gestureListener);

		Button returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyAboutScreen();
			}
		});
		// show version number
		TextView version = (TextView) findViewById(R.id.versionText);
		if (version != null) {
			try {
				version.setText(getString(R.string.string_about_version)
						+ getPackageManager().getPackageInfo(getPackageName(),
								0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// enable contacting developer through email
		LinearLayout emailToLayout = (LinearLayout) findViewById(R.id.emailTo);
		if (emailToLayout != null) {
			emailToLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					String[] recipients = new String[] { "contact@mail.example" };
					emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"About Photo Booth");
					emailIntent.setType("text/plain");
					startActivity(Intent.createChooser(emailIntent,
							"Send your email in:"));
				}
			});
		}

		switchIn(aboutScrollView);
	}

	/**
	 * Undoes createAboutScreen. Unlike the other overlays, image touches are left as they are.
	 */
	private void destroyAboutScreen() {
		switchOut(aboutScrollView);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		mainLayout.removeView(aboutScrollView);
		aboutScrollView = null;
	}

	/**
	 * Lets the user position an image inside one grid polygon. The polygon is drawn as a tinted
	 * overlay the size of its bounding box, centred in the window. Confirm draws the edited image
	 * view into the capture buffer and copies the centred box-sized area into the polygon on
	 * photoGridBitmap.
	 */
	private void createAdvImageEditScreen(String imageName, Polygon polygon) {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(
				android.R.id.content)).getChildAt(0);

		advImageEditLayout = (FrameLayout) getLayoutInflater().inflate(
				R.layout.advanced_image_edit_window, null);
		mainLayout.addView(advImageEditLayout);
		advImageEditLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		String imageNameToEdit = new String(imageName);

		setAllOnTouchEventEnableExclude(null, false, true);

		TextView description = (TextView) findViewById(R.id.editWindowDescriptionText);
		description.setText(getIDString(R.string.string_scaleImageDescription));

		final RotateZoomMoveImageView imageEditView = (RotateZoomMoveImageView) advImageEditLayout
				.findViewById(R.id.imageToEditView);
		imageEditView.setLiteEdit(true);
		RotateZoomMoveImageView editRegionView = (RotateZoomMoveImageView) advImageEditLayout
				.findViewById(R.id.editRegionView);

		// A single-polygon copy, so that only this polygon is drawn into the overlay.
		Polygon[] polygonArray = new Polygon[1];
		polygonArray[0] = new Polygon();
		polygonArray[0].copy(polygon);

		// With bOffset true and no bitmap, the overlay bitmap is exactly the polygon's bounding
		// box, with the polygon drawn relative to that box.
		Bitmap editRegionBitmap = createPolygonsBitmap(null, polygonArray, -1,
				true, PHOTO_GRID_UNSELECTED_COLOR, PHOTO_GRID_SELECTED_COLOR, MAX_WINDOW_WIDTH, MAX_WINDOW_HEIGHT);

		editRegionView.setImageBitmap(editRegionBitmap, new PointF(
				MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f,
				255, true, true, screenDimension);

		Bitmap imageBitmapToEdit = loadImageByPath(imageNameToEdit, -1, null,
				null);

		imageEditView.setImageBitmap(imageBitmapToEdit, new PointF(
				MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f,
				255, true, false, screenDimension);

		if (imageBitmapToEdit == null) {
			destroyAdvImageEditScreen();
			return;
		}

		Button discardEditButton = (Button) findViewById(R.id.discardEditButton);
		discardEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyAdvImageEditScreen();
			}

		});

		Button confirmEditButton = (Button) findViewById(R.id.confirmEditButton);
		confirmEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (previewBitmap == null) {
					previewBitmap = myBitmap.createBitmap(MAX_WINDOW_WIDTH,
							MAX_WINDOW_HEIGHT, Bitmap.Config.ARGB_8888);
					if (previewBitmap == null) {
						return;
					}
				}

				Bitmap imageBitmap = previewBitmap;
				imageBitmap.eraseColor(Color.TRANSPARENT);
				Canvas tempCanvas = new Canvas(imageBitmap);
				// The editor view is drawn at window size into the shared buffer. The blit then
				// takes the window-centred area the size of the polygon's box, which is where the
				// overlay sits.
				imageEditView.draw(tempCanvas);

				blitBitmapToPolygon(imageBitmap, photoGridBitmap,
						templates.get(mCurTemplate).polygons, mCurTemplatePolygon);
				((ImageView) findViewById(R.id.photoGridImageView))
						.setImageBitmap(photoGridBitmap);

				mCurTemplateSelectedPolygon[mCurTemplatePolygon] = true;
				destroyAdvImageEditScreen();
			}
		});

		switchIn(advImageEditLayout);
	}

	private void destroyAdvImageEditScreen() {
		switchOut(advImageEditLayout);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		mainLayout.removeView(advImageEditLayout);
		advImageEditLayout = null;
	
		setAllOnTouchEventEnableExclude(null, true, false);
	}

	/**
	 * Add-text screen. A null srcImg creates a new text image on confirm; otherwise confirm
	 * rewrites that image's text and rebuilds it. The setup check box swaps the editor for the
	 * colour and size panel.
	 */
	private void createAddTextScreen(final CustomImageViewList srcImg) {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		addTextLayout = (SizeChangeRelativeLayout) getLayoutInflater().inflate(
				R.layout.add_text_layout, null);
		addTextFontSelectButton = (Button) addTextLayout
				.findViewById(R.id.selectFont);
		addTextTextSetup = new TextSetup(
				GalleryActivity.this,
				new TextSetup.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						lastTextColor = color;
						addTextEditText.setTextColor(lastTextColor);
					}
				}, new TextSetup.OnSizeChangedListener() {

					@Override
					public void sizeChanged(int size, String fontName) {
						lastTextSize = size;
						selectedFont = fontNames.indexOf(fontName);
						addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								lastTextSize);
						if (fontNames.get(selectedFont).indexOf("fonts/") == 0) {
							addTextEditText.setTypeface(Typeface
									.createFromAsset(getAssets(),
											fontNames.get(selectedFont)));
						} else {

							addTextEditText.setTypeface(Typeface
									.createFromFile(fontNames.get(selectedFont)));
						}
						addTextTextSetup.setVisibility(View.GONE);
						addTextEditText.setVisibility(View.VISIBLE);
						addTextFontSelectButton.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.confirmAddTextButton))
								.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.discardAddTextButton))
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.addTextDescription))
								.setVisibility(View.VISIBLE);
					}
				}, lastTextColor, lastTextSize, fontNames);
		addTextTextSetup.setFont(lastTextFacePos, lastTextSize, lastTextColor);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addTextTextSetup.setVisibility(View.GONE);
		addTextLayout.addView(addTextTextSetup, lp);
		mainLayout.addView(addTextLayout);
		addTextLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		((TextView) findViewById(R.id.addTextDescription))
				.setText(getIDString(R.string.string_addTextDescription));
		addTextEditText = (EditText) findViewById(R.id.addTextEdit);
		addTextEditText.setHint(getIDString(R.string.string_addTextHint));

		Button discardAddTextButton = (Button) findViewById(R.id.discardAddTextButton);
		discardAddTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyAddTextScreen();
			}

		});
		addShadow = false;

		final CustomImageViewList imageToModify = srcImg;
		Button confirmAddTextButton = (Button) findViewById(R.id.confirmAddTextButton);
		confirmAddTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming empty text deletes the text image being edited, or adds nothing when
				// it's new.
				if (addTextEditText.getText().toString().length() == 0) {
					if (imageToModify != null) {
						removeImageView(imageToModify.mHandleImageView);
					}
					destroyAddTextScreen();
				} else {
					customText text = new customText();
					text.text = new String(addTextEditText.getText().toString());
					text.size = lastTextSize;
					text.color = lastTextColor;
					text.face = new String(fontNames.get(selectedFont));
					text.facePos = selectedFont;
					if (addShadow == true) {
						text.shadow = new customTextShadow();
					}

					lastTextFacePos = text.facePos;
					if (imageToModify != null) {
						imageToModify.mText = text;
						updateImageViewList(null, imageToModify, false);
					} else {// create a new View
						// The shadow copy is added before the main text, so it lies beneath it,
						// shifted by the shadow offset and drawn in the shadow colour.
						if (addShadow == true) {
							customText sText = new customText();
							sText.text = new String(addTextEditText.getText()
									.toString());
							sText.size = lastTextSize;
							sText.color = text.shadow.color;
							sText.face = new String(fontNames.get(selectedFont));
							sText.facePos = selectedFont;

							CustomImageViewList newImage = newImageView(
									null,
									-1,
									sText,
									new PointF(MAX_WINDOW_WIDTH / 2
											+ text.shadow.shadowX,
											MAX_WINDOW_HEIGHT / 2
													+ text.shadow.shadowY),
									0.0f, 1.0f, 1.0f, 255, null);
							SlideFrameLayoutList layer = getCurrentActiveLayer();
							if (layer == null) {
								layer = newLayer(null);
							}
							addImageToLayer(newImage, layer);
						}
						CustomImageViewList newImage = newImageView(
								null,
								-1,
								text,
								new PointF(MAX_WINDOW_WIDTH / 2,
										MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f,
								1.0f, 255, null);
						SlideFrameLayoutList layer = getCurrentActiveLayer();
						if (layer == null) {
							layer = newLayer(null);
						}
						addImageToLayer(newImage, layer);
					}
					destroyAddTextScreen();
				}
			}
		});

		Button fontSelectButton = (Button) mainLayout
				.findViewById(R.id.selectFont);
		fontSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FontSelectionDialog fontSelectionDialog = new FontSelectionDialog(
						v.getContext(), fontNames);

				fontSelectionDialog
						.setOnFontChangedListener(new FontSelectionDialog.OnFontChangedListener() {
							@Override
							public void onFontChangedListener(int fontPos) {
								if (fontNames.get(fontPos).indexOf("fonts/") == 0) {
									addTextEditText.setTypeface(Typeface
											.createFromAsset(getAssets(),
													fontNames.get(fontPos)));
								} else {
									addTextEditText
											.setTypeface(Typeface
													.createFromFile(fontNames
															.get(fontPos)));
								}

								selectedFont = fontPos;
								addTextTextSetup.setFont(fontPos,
										lastTextSize, lastTextColor);
								fontSelectionDialog.dismiss();
							}
						});

				fontSelectionDialog.show();
			}
		});

		// Editing starts from the image's own text settings and makes them the remembered ones. A
		// new text starts from the last used settings.
		if (srcImg != null) {
			lastTextColor = srcImg.mText.color;
			lastTextSize = srcImg.mText.size;
			lastTextFacePos = srcImg.mText.facePos;

			addTextEditText.setText(srcImg.mText.text);
			addTextEditText.setTextColor(srcImg.mText.color);
			addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					srcImg.mText.size);
			selectedFont = srcImg.mText.facePos;
			if (fontNames.get(srcImg.mText.facePos).indexOf("fonts/") == 0) {
				addTextEditText.setTypeface(Typeface.createFromAsset(
						getAssets(), fontNames.get(srcImg.mText.facePos)));
			} else {
				addTextEditText.setTypeface(Typeface.createFromFile(fontNames
						.get(srcImg.mText.facePos)));
			}
		} else {
			addTextEditText.setTextColor(lastTextColor);
			addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lastTextSize);

			selectedFont = lastTextFacePos;
			if (fontNames.get(lastTextFacePos).indexOf("fonts/") == 0) {
				addTextEditText.setTypeface(Typeface.createFromAsset(
						getAssets(), fontNames.get(lastTextFacePos)));
			} else {
				addTextEditText.setTypeface(Typeface
						.createFromFile(fontNames.get(lastTextFacePos)));
			}
		}

		CheckBox setupCheckBox = (CheckBox) findViewById(R.id.setupAddTextButton);
		setupCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getViewVisibility(addTextTextSetup) == true) {
					addTextTextSetup.setVisibility(View.GONE);
					addTextEditText.setVisibility(View.VISIBLE);
					addTextFontSelectButton.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.confirmAddTextButton))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.discardAddTextButton))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.addTextDescription))
							.setVisibility(View.VISIBLE);
				} else {
					addTextTextSetup.setFont(selectedFont, lastTextSize,
							lastTextColor);
					addTextTextSetup.setVisibility(View.VISIBLE);
					addTextEditText.setVisibility(View.GONE);
					addTextFontSelectButton.setVisibility(View.GONE);
					((Button) findViewById(R.id.confirmAddTextButton))
							.setVisibility(View.GONE);
					((Button) findViewById(R.id.discardAddTextButton))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.addTextDescription))
							.setVisibility(View.GONE);

					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							addTextEditText.getWindowToken(), 0);
				}
			}

		});

		switchIn(addTextLayout);
	}

    /**
     * A polygon of a photo grid template. points holds vertex x, y pairs as fractions of the
     * grid's size. copy makes its own array.
     */
    class Polygon {
        int vertex;
        float[] points = null;
        boolean bSelected = false;
        public void copy(Polygon right) {
            vertex = right.vertex;
            points = new float[vertex*2];
            for (int i=0; i<vertex*2; i++) {
                points[i] = right.points[i];
            }
        }
    }

    /**
     * Lists .ttf files under /system/fonts, then the fonts bundled in assets. The position of each
     * entry is what text images store as facePos.
     */
    private List<String> readAllFonts()
    {
        List<String> fontNames = new ArrayList<String>();
        // system fonts first
        File fontDir = new File("/system/fonts/");
        FilenameFilter ttfFilter = new FilenameFilter() {
            public boolean accept(File f, String name) {
                return name.endsWith(".ttf");
            }
        };
        for (File font : fontDir.listFiles(ttfFilter)) {
            fontNames.add(font.toString());
            Log.v("System Font List", font.toString());
        }
        // then fonts bundled in assets
        fontNames.add("fonts/2tech2.ttf");
        fontNames.add("fonts/a song for jennifer bold.ttf");
        fontNames.add("fonts/a song for jennifer.ttf");
        fontNames.add("fonts/abbeyline.ttf");
        fontNames.add("fonts/abuse.ttf");
        fontNames.add("fonts/acmesa.ttf");
        fontNames.add("fonts/acmesab.ttf");
        fontNames.add("fonts/acmesai.ttf");
        fontNames.add("fonts/action_is.ttf");
        fontNames.add("fonts/action_is_diagonal.ttf");
        fontNames.add("fonts/action_is_wide.ttf");
        fontNames.add("fonts/action_is_wider.ttf");
        fontNames.add("fonts/advert.ttf");
        fontNames.add("fonts/adverti.ttf");
        fontNames.add("fonts/aerovias_brasilNF.ttf");
        fontNames.add("fonts/agent_orange.ttf");
        fontNames.add("fonts/airstreamNF.ttf");
        fontNames.add("fonts/annabel_script.ttf");
        fontNames.add("fonts/autumn.ttf");
        fontNames.add("fonts/ayuma2yk.ttf");
        fontNames.add("fonts/baroque_script.ttf");
        fontNames.add("fonts/blaster3d.ttf");
        fontNames.add("fonts/blaster3di.ttf");
        fontNames.add("fonts/blasterc.ttf");
        fontNames.add("fonts/blasterci.ttf");
        fontNames.add("fonts/boarder.ttf");
        fontNames.add("fonts/british_pop_music.ttf");
        fontNames.add("fonts/crow_chief.ttf");
        fontNames.add("fonts/dolphin_ocean_wave.ttf");
        fontNames.add("fonts/extra_cheese.ttf");
        fontNames.add("fonts/flower_in_the_window.ttf");
        fontNames.add("fonts/game_player.ttf");
        fontNames.add("fonts/gitchgitch.ttf");
        fontNames.add("fonts/grovy_kind_of_life.ttf");
        fontNames.add("fonts/hawaii_killer.ttf");
        fontNames.add("fonts/internationalist.ttf");
        fontNames.add("fonts/kberry.ttf");
        fontNames.add("fonts/life_is_fonal.ttf");
        fontNames.add("fonts/little_atom.ttf");
        fontNames.add("fonts/push_the_button.ttf");
        fontNames.add("fonts/popstarAutograph.ttf");
        fontNames.add("fonts/respect.ttf");
        fontNames.add("fonts/riding_the_world.ttf");
        fontNames.add("fonts/star_constellation.ttf");
        fontNames.add("fonts/tortoise.ttf");
        fontNames.add("fonts/trade_and_mark.ttf");
        fontNames.add("fonts/water_and_gasoline.ttf");
        fontNames.add("fonts/zebra_cross.ttf");
        fontNames.add("fonts/zooming_track.ttf");
        return fontNames;
    }

    /**
     * Reopens a saved photo grid. It reads the grid's data, decodes the saved image (sampled to
     * the window width when too big) and shades the polygons that are still empty. Touching a
     * polygon picks or edits its image, and confirm saves over the grid file and rebuilds the grid
     * image in place.
     */
    private void createPhotoGridWindow(final CustomImageViewList photoGridImageHandle)
    {
        if (checkIsPhotoGrid(photoGridImageHandle.mNameString) == false)
            return;
        mCurPhotoGridData = loadPhotoGridData(photoGridImageHandle.mNameString);
        if (mCurPhotoGridData == null)
            return;
        mCurTemplate = mCurPhotoGridData.templateIndex;
        // get FrameLayout from parent
        FrameLayout mainLayout = (FrameLayout)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // add photo grid window
        photoGridRelativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.photo_grid_layout, null);
        // attach to main activity
        mainLayout.addView(photoGridRelativeLayout);
        // there's click event to prevent click through
        photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // decode photo grid bitmap
        final CustomImageViewList photoGridImageHandleFinal = photoGridImageHandle;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight and loads no pixels. outWidth stays -1
        // when the file can't be decoded: the whole setup below is skipped and the window removed.
        bitmapOptions.inJustDecodeBounds = true;
        myBitmap.decodeFile(photoGridImageHandle.mNameString, bitmapOptions);
        boolean bWidthWithinRange = false;
        boolean bHeightWithinRange = false;
        if (bitmapOptions.outWidth != -1) {
            int width = bitmapOptions.outWidth;
            int height = bitmapOptions.outHeight;
            if( width <= MAX_WINDOW_WIDTH)
                bWidthWithinRange = true;
            if( height <= MAX_WINDOW_HEIGHT)
                bHeightWithinRange = true;
            if ((bWidthWithinRange == true) && (bHeightWithinRange == true)) {
                // A grid that fits the window is decoded at full size, and a larger one with a
                // rounded sample. 1440 px on a 720 px window gives a sample of 2, and 1000 px
                // gives 1.
                photoGridBitmap = myBitmap.decodeFile(photoGridImageHandle.mNameString);
                photoGridBitmap = myBitmap.copy(photoGridBitmap);
            } else {
                // subsample to fit the window width
                int newWidth = MAX_WINDOW_WIDTH;
                float sampleSizeF = (float) width / newWidth;
                int sampleSize = Math.round(sampleSizeF);

                // now, we will retrieve final scaled bitmap
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inSampleSize = sampleSize;
                photoGridBitmap = myBitmap.decodeFile(photoGridImageHandle.mNameString, bitmapFactoryOptions);
                photoGridBitmap = myBitmap.copy(photoGridBitmap);
            }
            // A grid wider than tall in portrait requests landscape and returns at once. The rest
            // of the setup doesn't run on this call.
            if( (width > height) && (mProjectOrientation == false) ) {
                mProjectOrientation = ! mProjectOrientation;
                if (mProjectOrientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                mOrientationChanged = true;
                return;
            } else {
                // get current template polygons
                Polygon polygon[] = templates.get(mCurPhotoGridData.templateIndex).polygons;
                mCurTemplateSelectedPolygon = new boolean[polygon.length];
                boolean[] editedPolygons = new boolean[polygon.length];
                // mark polygons that already hold an image, shade the empty ones
                for (int i=0; i<mCurTemplateSelectedPolygon.length; i++) {
                    if (mCurPhotoGridData.nameList[i] == null) {
                        mCurTemplateSelectedPolygon[i] = false;
                        createPolygonsBitmap(photoGridBitmap, polygon, i, false, PHOTO_GRID_UNSELECTED_COLOR, PHOTO_GRID_SELECTED_COLOR, photoGridBitmap.getWidth(), photoGridBitmap.getHeight());
                        editedPolygons[i] = false;
                    } else {
                        mCurTemplateSelectedPolygon[i] = true;
                        editedPolygons[i] = false;
                    }
                }
                final Polygon[] polygonsToDetermines = polygon;
                ImageView photoGridImageView = (ImageView)findViewById(R.id.photoGridImageView);
                if (photoGridBitmap != null) {
                    photoGridImageView.setImageBitmap(photoGridBitmap);
                }
                photoGridImageView.setOnTouchListener(new View.OnTouchListener(){
                    private Matrix inverse = new Matrix();

                    // Returns the index of the first polygon containing the point, or -1 if none
                    // does. Where polygons overlap, the lowest index wins. The touch point is in
                    // bitmap pixels, so the vertices are scaled by the bitmap's size.
                    private int checkOnTouchInBound(PointF touchPt, Polygon[] polygons)
                    {
                        int hit = -1;
                        for (int i=0; i<polygons.length; i++) {
                            float [] pointsBuf = new float[polygons[i].vertex*2];
                            for (int j=0; j<polygons[i].vertex; j++) {
                                // Vertices are stored as fractions of the grid. For example, x =
                                // 0.5 with an 800-wide bitmap tests against 400.
                                pointsBuf[j*2] = polygons[i].points[j*2] * photoGridBitmap.getWidth();
                                pointsBuf[j*2+1] = polygons[i].points[j*2+1] * photoGridBitmap.getHeight();
                            }
                            if (pnpoly(polygons[i].vertex, pointsBuf, touchPt.x, touchPt.y) != 0) {
                                hit = i;
                                break;
                            }
                        }
                        return hit;
                    }
                    // point-in-polygon test (even-odd rule)
                    private int pnpoly(int nvert, float[] vert, float testx, float testy)
                    {
                        int i, j, c = 0;
                        for (i = 0, j = nvert-1; i < nvert; j = i++) {
                            if ( ((vert[i*2+1] > testy) != (vert[j*2+1] > testy)) &&
                                    (testx < (vert[j*2] - vert[i*2]) * (testy - vert[i*2+1]) / (vert[j*2+1] - vert[i*2+1]) + vert[i*2]) )
                                if (c == 0) {
                                    c = 1;
                                }
                                else {
                                    c = 0;
                                }
                        }
                        return c;
                    }
                    public boolean onTouch(final View v, MotionEvent event)
                    {
                        ImageView view = (ImageView) v;
                        // Inverting the image matrix turns view coordinates into bitmap pixels,
                        // which is what the polygon test works in.
                        view.getImageMatrix().invert(inverse);
                        float[] point = {event.getX(), event.getY()};
                        inverse.mapPoints(point);
                        Log.v("onTouch","touchPt (" + point[0] + ", " + point[1] + ")");
                        Log.v("onEvent","eventPt (" + event.getX() + ", " + event.getY() + ")");
                        switch (event.getAction()& MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                int hit = checkOnTouchInBound(new PointF(point[0], point[1]), polygonsToDetermines);
                                if (hit != -1) {
                                    mCurTemplatePolygon = hit;
                                    Log.v("Polygon", ""+hit);
                                    // A filled polygon offers a new image or editing the current
                                    // one. An empty one goes straight to the image chooser.
                                    if( mCurPhotoGridData.nameList[mCurTemplatePolygon] != null ) {
                                        AlertDialog diag = new AlertDialog.Builder(v.getContext())
                                                .setTitle(getIDString(R.string.string_dialog_photoGridSelectOptions))
                                                .setPositiveButton(getIDString(R.string.string_dialog_photoGridSelectNewImage), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Intent intent = new Intent();
                                                        // Show only images
                                                        intent.setType("image/*");
                                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                                        // Always show the chooser (if there are multiple options available)
                                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), MENU_ADD_PHOTO_GRID);
                                                    }
                                                })
                                                .setNegativeButton(getIDString(R.string.string_dialog_photoGridEditCurrentImage), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        createAdvImageEditScreen(mCurPhotoGridData.nameList[mCurTemplatePolygon], templates.get(mCurTemplate).polygons[mCurTemplatePolygon]);
                                                    }
                                                }).create();
                                        diag.show();
                                    } else {
                                        Intent intent = new Intent();
                                        // Show only images
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // Always show the chooser (if there are multiple options available)
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), MENU_ADD_PHOTO_GRID);
                                    }
                                    return true;
                                } else {
                                    Log.v("Polygon", "no hit");
                                }
                                break;
                        }
                        return false;
                    }
                });
                // set Apply and Cancel buttons
                CheckBox closeButtonView = (CheckBox)findViewById(R.id.closeLayoutButton);
                CheckBox confirmButtonView = (CheckBox)findViewById(R.id.confirmLayoutButton);
                closeButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        destroyPhotoGridWindow();
                    }
                });
                confirmButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // check if there's any image in it
                        int blankCount = 0;
                        // Empty polygons are cleared to transparent before saving (a selected
                        // colour of 0 erases). If every polygon is empty nothing is saved.
                        for (int i=0; i<templates.get(mCurTemplate).polygons.length; i++) {
                            if (mCurTemplateSelectedPolygon[i] == false) {
                                createPolygonsBitmap(photoGridBitmap, templates.get(mCurTemplate).polygons, i, false, PHOTO_GRID_UNSELECTED_COLOR, 0, photoGridBitmap.getWidth(), photoGridBitmap.getHeight());
                                blankCount++;
                            }
                        }
                        // if nothing received, show a toast message here
                        if (blankCount == templates.get(mCurTemplate).polygons.length) {
                            Toast.makeText(buttonView.getContext(), "It's an empty grid!", Toast.LENGTH_LONG).show();
                        } else {
                            lastExportedFilename = new String(mCurPhotoGridData.gridName);
                            // Save this picture to storage
                            // This overwrites the file at gridName. If writing throws, the user
                            // is told and the window stays open; nothing below is updated.
                            try (FileOutputStream out = new FileOutputStream(lastExportedFilename)) {
                                photoGridBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                storePhotoGridData(lastExportedFilename);
                                MediaScannerConnection.scanFile(buttonView.getContext(), new String[]{lastExportedFilename}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(buttonView.getContext(), getIDString(R.string.string_error_notSaved) + lastExportedFilename, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The grid view is rebuilt from photoGridBitmap at the same place in
                            // its layer and marked as a grid again.
                            CustomImageViewList newHandle = updateImageViewList(photoGridBitmap, photoGridImageHandleFinal, false);
                            if (newHandle != null) {
                                newHandle.mHandleImageView.setPhotoGridImage(true);
                            }
                            storeProject(false);
                            photoGridBitmap = null;
                            destroyPhotoGridWindow();
                        }
                    }
                });
                // animation
                switchIn(photoGridRelativeLayout);
                setAllOnTouchEventEnableExclude(null, false, true);
                photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        } else {
            destroyPhotoGridWindow();
        }
    }

    private void destroySetBackgroundColorScreen()
    {
        // animation
        switchOut(setBackgroundColorLayout);
        // remove background color window
        FrameLayout mainLayout = (FrameLayout)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(setBackgroundColorLayout);
        setBackgroundColorLayout = null;
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /**
     * Background colour screen. The picker previews straight onto the background view, confirm
     * commits tempBackgroundColor, and discard or Back returns to the committed colour.
     */
    private void createSetBackgroundColorScreen()
    {
        // get FrameLayout from parent
        FrameLayout mainLayout = (FrameLayout)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // add background color window
        setBackgroundColorLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.set_background_color, null);
        // attach to main activity
        mainLayout.addView(setBackgroundColorLayout);
        TextView colorDescriptionTextView = (TextView) findViewById(R.id.setBackgroundColorDescription);
        colorDescriptionTextView.setText(getIDString(R.string.string_setBackgroundDescription) );
        // there's click event to prevent click through
        setBackgroundColorLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // set Apply and Cancel buttons
        Button confirmBkgColorButton = (Button)findViewById(R.id.confirmBackgroundColorButton);
        confirmBkgColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backgroundColor = tempBackgroundColor;
                destroySetBackgroundColorScreen();
            }
        });
        Button discardBkgColorButton = (Button)findViewById(R.id.discardBackgroundColorButton);
        discardBkgColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tempBackgroundColor = backgroundColor;
                setBackgroundColor(tempBackgroundColor);
                destroySetBackgroundColorScreen();
            }
        });
        // The pending colour starts from the kept one, as the picker does: Back closes this screen
        // without resetting it.
        tempBackgroundColor = backgroundColor;
        // create color picker
        ColorPicker cp = new ColorPicker(this,
                new ColorPicker.OnColorChangedListener() {
                    public void colorChanged(int color) {
                        backgroundColorView.setBackgroundColor(color);
                        tempBackgroundColor = color;
                    }
                }, null, null, backgroundColor, 2, false);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setBackgroundColorLayout.addView(cp, relativeLayoutParams);
        // animation
        switchIn(setBackgroundColorLayout);
    }

    /**
     * The keyboard is hidden first, while the edit field still has a window token.
     */
    private void destroyAddTextScreen()
    {
        // let soft keyboard fade out
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        // animation
        switchOut(addTextLayout);
        // remove add text window
        FrameLayout mainLayout = (FrameLayout)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(addTextLayout);
        addTextLayout = null;
        setAllOnTouchEventEnableExclude(null, true, false);
    }

	    
	    /**
	     * Starts a new photo grid from a template. The grid bitmap is window-size and transparent
	     * with all polygons tinted, a touch picks a polygon to fill, and confirm writes a
	     * time-stamped PNG to the album folder and places it as the only image of a new layer.
	     */
	    private void createPhotoGridWindow(final Polygon[] polygon) {
	    	
	    	if ( mCurPhotoGridData != null )
	    		mCurPhotoGridData.nameList = null;
	    	
	    	// create a new photo grid data
	    	mCurPhotoGridData = new PhotoGridData();
	    	
	    	// new nameList of size polygon.length
	    	mCurPhotoGridData.nameList = new String[ polygon.length ];
	    				
	    	// store current templateIndex
	    	mCurPhotoGridData.templateIndex = mCurTemplate;
	    	
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    	
	    	// inflate the photo_grid_layout
	    	photoGridRelativeLayout = (RelativeLayout) getLayoutInflater()
	    								.inflate( R.layout.photo_grid_layout, null);

	    	mainLayout.addView( photoGridRelativeLayout );
	    	
	    	photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
	    		public boolean onTouch(View v, MotionEvent event) {
	    			return true;
	    		}
	    	});
	    	// A grid bitmap left from earlier is reused and erased instead of allocating another.
	    	if( photoGridBitmap == null )
	    		photoGridBitmap = myBitmap.createBitmap(
	    					MAX_WINDOW_WIDTH, MAX_WINDOW_HEIGHT, 
	    					Bitmap.Config.ARGB_8888);
	    	if( photoGridBitmap != null ) {
	    		
	    		photoGridBitmap.eraseColor( Color.TRANSPARENT );
	    	
	    		
	    		int inactiveColor = PHOTO_GRID_UNSELECTED_COLOR;
	    		int activeColor = PHOTO_GRID_SELECTED_COLOR;
	    		
	    		createPolygonsBitmap( photoGridBitmap,
	    								polygon, 
	    								-1, // selected template polygon
	    								false,
	    		        				inactiveColor,
	    		        				activeColor,
	    		        				MAX_WINDOW_WIDTH,
	    		        				MAX_WINDOW_HEIGHT );

	    		mCurTemplateSelectedPolygon = new boolean[ polygon.length];
	    		for(int i = 0; i < mCurTemplateSelectedPolygon.length; i++)
	    			mCurTemplateSelectedPolygon[i] = false;

	    		ImageView photoGridImageView = (ImageView)findViewById(R.id.photoGridImageView);

	    		// add listener to this photoGridImageView
	    		final Polygon[] polygonsToDetermines = polygon; 
	    		// Here the polygon fractions are scaled by the window size, which equals the grid
	    		// bitmap's size in this path.
	    		photoGridImageView.setOnTouchListener( new View.OnTouchListener()
	    		{
	    			private Matrix inverse = new Matrix();
	    			
	    			private int checkOnTouchInBound(PointF touchPt, Polygon[] polygons ) {

	    				int index = -1;

	    				for(int i = 0; i< polygons.length; i++){
	    					float [] points = new float[ polygons[i].vertex*2 ];
	    					for(int j = 0; j < polygons[i].vertex; j++) {
	    						// for each, points need to multiply by MAX_WINDOW_WIDTH
	    						// and MAX_WINDOW_HEIGHT
	    						points[j*2] = polygons[i].points[j*2]*MAX_WINDOW_WIDTH;
	    						points[j*2+1] = polygons[i].points[j*2+1]*MAX_WINDOW_HEIGHT;
	    					}
	    					int bInBound = pnpoly(polygons[i].vertex, //number of vertex
	    							points, 
	    							touchPt.x, 
	    							touchPt.y);

	    					if(bInBound!=0){
	    						index = i;				
	    						break;
	    					}


	    				}
	    				return index;
	    			}

	    			// point-in-polygon test by ray casting; returns 1 when inside, 0 otherwise
	    			private int pnpoly( int nvert, float[] vert, float testx, float testy )
	    			{
	    				int i, j, c = 0;
                       
	    				for (i = 0, j = nvert-1; i < nvert; j = i++) 
	    				{
                   if ( ((vert[i*2+1]>testy) != (vert[j*2+1]>testy)) &&
                         (testx < (vert[j*2] - vert[i*2]) 
                                     * (testy - vert[i*2+1]) 
                                     / (vert[j*2+1] - vert[i*2+1]) + vert[i*2]) )
                         c = (c==0) ? 1 : 0;
	    				}
	    				return c;
	    			}

	    			public boolean onTouch(View v, MotionEvent event)
	    			{
	    				boolean result = true;
	    				ImageView viewToDetermine = (ImageView)v;
	    				// inverse matrix to transform current touch point according to 
	    				// the current view.
	    				
	    				viewToDetermine.getImageMatrix().invert(inverse);
	    				
	    				float[] touchedPt = new float[2];
	    				touchedPt[0] = event.getX();
	    				touchedPt[1] = event.getY();
	    				
	    				inverse.mapPoints(touchedPt);
	    				
	    				Log.v("onTouch", "touchPt (" + touchedPt[0] + ", " + touchedPt[1] + ")");
	    				Log.v("onEvent", "eventPt (" + event.getX() + ", " + event.getY() + ")");
	    				switch (event.getAction() & MotionEvent.ACTION_MASK)
	    				{
	    					case MotionEvent.ACTION_DOWN:
	    					{
	    						// find the polygon under the touch point
	    						int index = checkOnTouchInBound(new PointF(touchedPt[0], touchedPt[1]), polygonsToDetermines);
	    						// On a hit the case breaks with result true. A miss falls through
	    						// into default and returns false.
	    						if( index != -1 ) {
	    							mCurTemplatePolygon = index;	    							
	    							
	    							Log.v("Polygon", ""+index);
	    							if (mCurPhotoGridData.nameList[ mCurTemplatePolygon ] != null) {
		    							// popup menu, select new image or edit current image
		    							AlertDialog diag = new AlertDialog.Builder(v.getContext())
		    							.setTitle( getIDString( R.string.string_dialog_photoGridSelectOptions ) )
									    .setPositiveButton( getIDString( R.string.string_dialog_photoGridSelectNewImage ), 
									    		new DialogInterface.OnClickListener() {
									    		public void onClick(DialogInterface dialog, int whichButton) {
									    			// select new image
										    		Intent intent = new Intent();
									                intent.setType("image/*");
									                intent.setAction(Intent.ACTION_GET_CONTENT);
									                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 
									                									MENU_ADD_PHOTO_GRID);
									    		}
									    	})
									    .setNegativeButton( getIDString( R.string.string_dialog_photoGridEditCurrentImage ), 
									        	new DialogInterface.OnClickListener() 
									        	{	        	
									            	public void onClick(DialogInterface dialog, int which) {
									            		createAdvImageEditScreen( mCurPhotoGridData.nameList[ mCurTemplatePolygon ], 
									            									templates.get(mCurTemplate).polygons[ mCurTemplatePolygon ] );
									            	}
									        	})
									   		 .create();
									   		if (diag != null)
									   			diag.show();
	    							} else {
	    								// select new image
							    		Intent intent = new Intent();
						                intent.setType("image/*");
						                intent.setAction(Intent.ACTION_GET_CONTENT);
						                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 
						                									MENU_ADD_PHOTO_GRID);
	    							}
	    							break;
	    						}
	    						else
	    							Log.v("Polygon", "no hit");
	    					}
	    					default:
	    						result = false;
	    						break;
	    				} // switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    					return result;
	    			} // public boolean onTouch
	    		} // onTouchListener()
	    	);	    
	    	CheckBox closeButtonView = (CheckBox)findViewById( R.id.closeLayoutButton );
	    	CheckBox confirmButtonView = (CheckBox)findViewById( R.id.confirmLayoutButton );
    		
	    	closeButtonView.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
	    			destroyPhotoGridWindow();
	    			return;
	    		}
	    	});
	    	
	    	confirmButtonView.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
	    		public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
	    			
	    			// do the rendering of the whole bitmap
	    			// if detect that
	    			// all the templates are unselected, display a toast and do nothing.
	    			// create a file name,
	    			// the user's photo grid would appear in a new layer after saving.
	    			int count =0;
	    			
	    			// Polygons never filled are cleared to transparent and counted. A count equal
	    			// to the polygon total means an empty grid, and nothing is saved.
	    			for(int i = 0; i<templates.get(mCurTemplate).polygons.length; i++){	    					
	    					if(!mCurTemplateSelectedPolygon[i]){
	    						count++;
	    						createPolygonsBitmap(photoGridBitmap,
	    								templates.get(mCurTemplate).polygons,
	    								i,
	    								false,
	    								PHOTO_GRID_UNSELECTED_COLOR,
	    								0x00000000,
	    								MAX_WINDOW_WIDTH,
	    								MAX_WINDOW_HEIGHT);							
	    					}		
	    			}
	    			if(count == templates.get(mCurTemplate).polygons.length){
	    				Toast.makeText(buttonView.getContext(), "It's an empty grid!", Toast.LENGTH_LONG).show();
	    				return;
	    				
	    			}else {
		    			
		    			Date nowDateTime = new Date();
		        		String filename = new String();
		        		filename += String.format( "/%04d%02d%02d_%02d%02d%02d.png", 
		        									nowDateTime.getYear()+1900, 
		        									nowDateTime.getMonth()+1,
		        									nowDateTime.getDate(),
		        									nowDateTime.getHours(),
		        									nowDateTime.getMinutes(),
		        									nowDateTime.getSeconds() );		    				
		        		
		        		lastExportedFilename = new String( albumPathString + filename );
		        		
		        		// A failure while writing is told and keeps the window open; nothing is added.
		        		try ( FileOutputStream fos = new FileOutputStream( lastExportedFilename ) ) {
	            			
	            			photoGridBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	            			fos.flush();
	            			
	            			// store the photo grid data
	            			storePhotoGridData( lastExportedFilename );
	            			
	            			
	            			
	            			Toast.makeText(buttonView.getContext(), 
		            				new StringBuilder( getString( R.string.string_message_savePhotoGrid ) )
		            							.append( lastExportedFilename ).toString(), 
									Toast.LENGTH_LONG).show();
		            		
		            		
		            		MediaScannerConnection.scanFile( buttonView.getContext(), 
		            				new String[]{ lastExportedFilename }, 
		            				null, 
		            				new MediaScannerConnection.OnScanCompletedListener() {
		            			public void onScanCompleted(String path, Uri uri) {
		            				Log.i("ExternalStorage", "Scanned " + path + ":");
		            				Log.i("ExternalStorage", "-> uri=" + uri);
		            			}
		            		});
	            			
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            			Toast.makeText(buttonView.getContext(), getIDString(R.string.string_error_notSaved) + lastExportedFilename, Toast.LENGTH_LONG).show();
		            			return;
		            		}
		            		
						CustomImageViewList newImage = newImageView( lastExportedFilename,  // path
										-1, // resId
										null, // customText
										new PointF( MAX_WINDOW_WIDTH/2, // center point
				        							MAX_WINDOW_HEIGHT/2 ),
										0.0f, // degree
										1.0f, //widthScale
										1.0f, //heightScale
										0xFF, // alpha
										null //ImageEffects
				        				) ;
							
							// The grid gets a layer of its own, created above all others and made
							// active.
							SlideFrameLayoutList layer = newLayer( null );
							addImageToLayer(newImage, layer);
							storeProject(false);
							destroyPhotoGridWindow();
							
							
	    			}

	    		}
	    	});
	     
	    	if( photoGridBitmap != null )
	    		photoGridImageView.setImageBitmap( photoGridBitmap );
	    	switchIn( photoGridRelativeLayout );
	    	setAllOnTouchEventEnableExclude( null, false, true );
	    	
	    	photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
	    		 
	    		        public boolean onTouch(View v, MotionEvent event) {
	    		                return true;
	    		        }
	    	});
		}
		
	}

	/**
	 * Undoes either grid window: animate out, detach, clear the field, restore image touches.
	 */
	private void destroyPhotoGridWindow() {
		switchOut( photoGridRelativeLayout );
		FrameLayout mainLayout = 
			(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		mainLayout.removeView( photoGridRelativeLayout );
		photoGridRelativeLayout = null;
		setAllOnTouchEventEnableExclude( null, true, false );
	}

	    
	    /**
	     * Startup notice. Dismiss closes it for now, and "never show" clears mShowNotification,
	     * which saveConfiguration keeps. Free builds also get the upgrade link.
	     */
	    private void createNotificationWindow() {
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    		    	
	    	// inflate the notification layout
	    	notificationScrollView = (ScrollView) getLayoutInflater()
	    										.inflate( R.layout.notification, null);

	    	mainLayout.addView( notificationScrollView );
	    	
	    	if (mFreeBuild) {
		    	LinearLayout gotoMarketLayout = (LinearLayout)notificationScrollView.findViewById( R.id.gotoMarket );
	    		if ( gotoMarketLayout != null ) {
		    		gotoMarketLayout.setOnClickListener( new View.OnClickListener() {
		    			public void onClick( View view ) {
		    				Intent goToMarket = new Intent(Intent.ACTION_VIEW, 
		    												Uri.parse( MARKET_PRO_URL ) );
		    				startActivity( Intent.createChooser( goToMarket, 
		    								getString( R.string.string_about_getPhotoBoothPro ) ) );
		    			}
		    		});
	    		}
	    	} else {
	    		LinearLayout gotoMarketLayout = (LinearLayout)notificationScrollView.findViewById( R.id.gotoMarket );
	    		gotoMarketLayout.setVisibility( View.GONE );
	    	}
	    		    	
	    	
	    	// setup done buttons
	    	Button dismissButton;
	    	dismissButton = (Button)findViewById( R.id.dismissButton );
	    	dismissButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			destroyNotificationWindow();
	    		}
	    	});
	    	
	    	Button neverShowButton;
	    	neverShowButton = (Button)findViewById( R.id.neverShowButton );
	    	neverShowButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			mShowNotification = false;
	    			destroyNotificationWindow();
	    		}
	    	});
	    	
	    	
	    	switchIn( notificationScrollView );
			setAllOnTouchEventEnableExclude( null, false, true );

	   }

	   private void destroyNotificationWindow() {
			switchOut( notificationScrollView );
			FrameLayout mainLayout = 
				(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			mainLayout.removeView( notificationScrollView );
			notificationScrollView = null;
			setAllOnTouchEventEnableExclude( null, true, false );
		}

	   /**
	    * Rate prompt. "Now" sets mRated, which stops onResume from showing it again, and opens the
	    * store page. "Not now" leaves it unrated.
	    */
	   private void createRateUsWindow() {
	    	
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    		    	
	    	// inflate the rate_us layout
	    	rateUsLayout = (ScrollView) getLayoutInflater()
	    										.inflate( R.layout.rate_us, null);

	    	mainLayout.addView( rateUsLayout );
	    		    	
	    	
	    	// setup done buttons
	    	Button rateNowButton = (Button)findViewById( R.id.nowButton );
	    	rateNowButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			mRated = true;
	    			destroyRateUsWindow();
    				Intent goToMarket = new Intent( Intent.ACTION_VIEW, 
    												Uri.parse( MARKET_URL  ) );
    				startActivity( Intent.createChooser( goToMarket, 
    								getString( R.string.string_rateUs_now ) ) );
	    		}
	    	});
	    	
	    	Button notNowButton = (Button)findViewById( R.id.notNowButton );
	    	notNowButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			mRated = false;
	    			destroyRateUsWindow();
	    		}
	    	});
	    	
	    	
	    	switchIn( rateUsLayout );
	    	setAllOnTouchEventEnableExclude( null, false, true );

	   }

	   private void destroyRateUsWindow() {
			switchOut( rateUsLayout );
			FrameLayout mainLayout = 
				(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			mainLayout.removeView( rateUsLayout );
			rateUsLayout = null;
			setAllOnTouchEventEnableExclude( null, true, false );
	   }

	   
	    
	    /**
	     * Free drawing window. Confirm with nothing drawn deletes the saved drawing. Otherwise the
	     * drawing is written as a PNG, kept with its stroke settings, shown on freeDrawLayer, and
	     * the project is saved. freeDrawLayer is hidden while editing so the drawing view shows
	     * alone.
	     */
	    private void createFreeDrawWindow()
		{
	    	
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    	
	    	// inflate the free_draw_window
	    	freeDrawLayout = (FrameLayout) getLayoutInflater()
	    										.inflate( R.layout.free_draw_window, null);

	    	mainLayout.addView( freeDrawLayout );
	    	
	    	FreeDrawView freeDrawView = (FreeDrawView)findViewById(R.id.freeDrawView);
	    	
	    	freeDrawView.setOnConfirmChangeListener( new FreeDrawView.OnConfirmChangeListener() {
				public void confirmChange(Bitmap bitmap, int strokeColor, int strokeSize) {
					if ( freeDrawView.isEmpty() ) {
						// nothing drawn: remove the stored drawing
						String filename = new String( thumbnailPath + "/" + mCurProject + "_freeDraw.png" );
						File file = new File(filename);
						file.delete();
						
						
						freeDrawLayer.setImageDrawable( null );
						
						freeDrawLayer.setVisibility( View.VISIBLE );
						destroyFreeDrawWindow();
						
					} else {
					
						// store in a png file
						// The same thumbnailPath/<project>_freeDraw.png path is used for load,
						// save and delete.
						String filename = new String( thumbnailPath + "/" + mCurProject + "_freeDraw.png" );
						try ( FileOutputStream fos = new FileOutputStream( filename ) ) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
						} catch (Exception e ) {
							// The drawing stays open, so nothing drawn is lost.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getIDString(R.string.string_error_notSaved) + filename, Toast.LENGTH_LONG).show();
							return;
						}
						freeDrawStrokeColor = strokeColor;
						freeDrawStrokeSize = strokeSize;
						freeDrawExist = true;
						
						destroyFreeDrawWindow();
						freeDrawLayer.setImageBitmap( bitmap );
						freeDrawLayer.setVisibility( View.VISIBLE );
						storeProject( false );
					}
				}});
	    	
	    	freeDrawView.setOnDiscardChangeListener( new FreeDrawView.OnDiscardChangeListener() {
				public void discardChange() {
					destroyFreeDrawWindow();
					freeDrawLayer.setVisibility( View.VISIBLE );
				}
			} );
	    	
	    	freeDrawView.setSize( freeDrawStrokeSize );
	    	freeDrawView.setColor( freeDrawStrokeColor );
	    		    
	    	// load from file
	    	String filename = new String( thumbnailPath + "/" + mCurProject + "_freeDraw.png" );
	    	File file = new File( filename );
	    	// An earlier drawing of this project is loaded, so editing continues from it.
	    	if ( file.exists() ) {
	    		freeDrawView.loadFromFile( filename );
	    	}
	    	
	    	// make the screen's on touch event disabled.
	    	freeDrawLayer.setVisibility( View.INVISIBLE );
	    	setAllOnTouchEventEnableExclude( null, false, true);
	    	
	    	Toast.makeText(this, getString(R.string.string_message_freeDraw), Toast.LENGTH_LONG).show();
		}

    /**
     * Closes the drawing window, asking first when it has unsaved changes. Nothing happens when
     * the window isn't open, which lets unloadProject call it freely.
     */
    private void destroyFreeDrawWindow() {
        if(freeDrawLayout!=null) {
            final FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            final FreeDrawView freeDrawView = (FreeDrawView) findViewById(R.id.freeDrawView);

            if(freeDrawView.getChangedFlag()) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.string_dialog_destroyFreeDrawWindow))
                        .setPositiveButton(getString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainLayout.removeView(freeDrawLayout);
                                freeDrawLayout = null;
                                setAllOnTouchEventEnableExclude(null, true, false);
                                freeDrawLayer.setVisibility(View.VISIBLE);
                                Toast.makeText(GalleryActivity.this, getString(R.string.string_message_freeDrawReturned), Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(getString(R.string.string_dialog_discardString), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {}

                        })
                        .create()
                        .show();
            } else {
                mainLayout.removeView(freeDrawLayout);
                freeDrawLayout = null;
                setAllOnTouchEventEnableExclude(null, true, false);
                freeDrawLayer.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.string_message_freeDrawReturned), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Template picker. A local adapter draws each template's polygons into a thumbnail the size of
     * the item image. Picking a template sets mCurTemplate and opens a new grid window.
     */
    private void createPhotoGridSelectionWindow() {
        FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        LayoutInflater inflater = getLayoutInflater();
        photoGridTemplateSelectFrameLayout = (SlideFrameLayout) inflater.inflate(R.layout.photo_grid_selection_layout, null);
        mainLayout.addView(photoGridTemplateSelectFrameLayout);
        photoGridTemplateSelectFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        GridView selectionGridView = (GridView)findViewById(R.id.photoGridSelectionGridView);

        class PhotoGridTemplateAdapter extends BaseAdapter {
            private ArrayList<String> itemList = new ArrayList<String>();
            private Context context;

            public PhotoGridTemplateAdapter(Context context) {
                this.context = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent){
                FrameLayout itemFrameLayout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_item, null);
                ImageView thumbnailImageView = (ImageView) itemFrameLayout.findViewById(R.id.libraryImage);

                ViewGroup.LayoutParams params = thumbnailImageView.getLayoutParams();
                thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Bitmap thumbnail = myBitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                createPolygonsBitmap(thumbnail, templates.get(position).polygons, -1, false, PHOTO_GRID_UNSELECTED_COLOR, Color.WHITE, params.width, params.height);
                thumbnailImageView.setImageBitmap(thumbnail);

                return itemFrameLayout;
            }


            @Override
            public int getCount() {
                return itemList.size();
            }


            @Override
            public Object getItem(int position) {
                return position >= 0 ? itemList.get(position) : null;
            }


            @Override
            public long getItemId(int position) {
                return position;
            }
        }

        PhotoGridTemplateAdapter adapter = new PhotoGridTemplateAdapter(this);
        for(int i = 0; i < templateNames.length; ++i) adapter.itemList.add(templateNames[i]);
        adapter.notifyDataSetChanged();
        selectionGridView.setAdapter(adapter);

        ImageView tmpImageView = (ImageView) ((FrameLayout) (((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_item, null))).findViewById(R.id.libraryImage);
        ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams)selectionGridView.getLayoutParams();
        // Same column rule as the library grid: width / (item width + 10), minus one when above
        // one, at least one.
        int numColumn = (MAX_WINDOW_WIDTH - gridParams.leftMargin - gridParams.rightMargin - selectionGridView.getPaddingLeft() - selectionGridView.getPaddingRight()) / (tmpImageView.getLayoutParams().width + 10);
        selectionGridView.setHorizontalSpacing(10);
        if(numColumn == 0) numColumn = 1;
        else if(numColumn > 1) numColumn--;
        selectionGridView.setNumColumns(numColumn);

        selectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position >= 0) {
                    mCurTemplate = position;
                    createPhotoGridWindow(templates.get(position).polygons);
                    destroyPhotoGridSelectionWindow();
                }
            }
        });

        switchIn(photoGridTemplateSelectFrameLayout);
    }

    private void destroyPhotoGridSelectionWindow() {
        switchOut(photoGridTemplateSelectFrameLayout);

        FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(photoGridTemplateSelectFrameLayout);
        photoGridTemplateSelectFrameLayout = null;
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /**
     * Null and any state other than VISIBLE count as hidden.
     */
    private boolean getViewVisibility(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // 0: not editable or no layer, 1: touch enabled and handle hidden,
    // 2: touch disabled and handle visible, 3: touch disabled and handle hidden
    private int layerEditable(SlideFrameLayoutList layer) {
        int editable = 0;
        if(layer!=null) {
            if(layer.bEnableOnTouch && !getViewVisibility(layer.mHandleFrameLayout)) {
                editable = 1;
            } else if(!layer.bEnableOnTouch && getViewVisibility(layer.mHandleFrameLayout)) {
                editable = 2;
            } else if(!layer.bEnableOnTouch && !getViewVisibility(layer.mHandleFrameLayout)) {
                editable = 3;
            }
        }

        return editable;
    }

    /**
     * Tints grid polygons. With selectedIndex -1 every polygon gets unselectedColor; otherwise
     * only that polygon gets selectedColor. A colour of 0 erases the area through SRC_OUT. bOffset
     * draws relative to the polygon's box, and a null bitmap is created at the box of the first
     * polygon.
     */
    private Bitmap createPolygonsBitmap(Bitmap bitmap, Polygon[] polygons, int selectedIndex, boolean bOffset, int unselectedColor, int selectedColor, int maxWidth, int maxHeight) {
        for(int i = 0, count = polygons.length; i < count; ++i) {
            float[] rectPoints = new float[polygons[i].vertex * 2];
            Path polygonPath = new Path();
            float minX = maxWidth, maxX = 0, minY = maxHeight, maxY = 0;

            for(int j = 0; j < polygons[i].vertex; ++j) {
                // Fractions become pixels. Vertices (0.5, 0), (1, 0), (1, 0.5), (0.5, 0.5) at 720
                // x 1280 give a box from 360 to 720 by 0 to 640, that is 360 x 640.
                rectPoints[j * 2] = polygons[i].points[j * 2] * maxWidth;
                rectPoints[j * 2 + 1] = polygons[i].points[j * 2 + 1] * maxHeight;

                if(rectPoints[j * 2] < minX) minX = rectPoints[j * 2];
                if(rectPoints[j * 2] > maxX) maxX = rectPoints[j * 2];
                if(rectPoints[j * 2 + 1] < minY) minY = rectPoints[j * 2 + 1];
                if(rectPoints[j * 2 + 1] > maxY) maxY = rectPoints[j * 2 + 1];
            }

            for(int j = 0; j < polygons[i].vertex; ++j) {
                if (j == 0) {
                    polygonPath.moveTo(rectPoints[j * 2] - (bOffset ? minX : 0), rectPoints[j * 2 + 1] - (bOffset ? minY : 0));
                } else {
                    polygonPath.lineTo(rectPoints[j * 2] - (bOffset ? minX : 0), rectPoints[j * 2 + 1] - (bOffset ? minY : 0));
                }
            }
            polygonPath.close();

            if(bitmap == null) {
                int width = (int) ((int) maxX - minX);
                int height = (int) ((int) maxY - minY);

                bitmap = myBitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (bitmap == null) return null;
            }
            // A new canvas for each polygon, so one polygon's clip doesn't limit the next.
            Canvas canvas = new Canvas(bitmap);

            canvas.clipPath(polygonPath, Region.Op.INTERSECT);

            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            if(selectedIndex!=-1) {
                if(i == selectedIndex) {
                    Paint pTouch;
                    if(selectedColor==0) {
                        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
                        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                        pTouch.setColor(0);
                    } else {
                        pTouch = new Paint();
                        pTouch.setColor(selectedColor);
                    }
                    canvas.drawRect(rectF, pTouch);
                }
            } else {
                Paint pTouch;
                if(unselectedColor==0) {
                    pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    pTouch.setColor(0);
                } else {
                    pTouch = new Paint();
                    pTouch.setColor(unselectedColor);
                }
                canvas.drawRect(rectF, pTouch);
            }
        }

        return bitmap;
    }

    /**
     * Clears the polygon's area on dst, then copies into its bounding box the window-centred area
     * of src with the same size. A 360 x 640 box on a 720 x 1280 window takes src (180, 320, 540,
     * 960) into dst (360, 0, 720, 640). Pixel sizes come from the window size.
     */
    private Bitmap blitBitmapToPolygon(Bitmap src, Bitmap dst, Polygon[] polygons, int index) {
        int count = polygons.length;

        if(count > index) {
            float[] rectPoints = new float[polygons[index].vertex * 2];
            Path polygonPath = new Path();
            float minX = MAX_WINDOW_WIDTH, maxX = 0, minY = MAX_WINDOW_HEIGHT, maxY = 0;

            for(int j = 0; j < polygons[index].vertex; ++j) {
                rectPoints[j * 2] = polygons[index].points[j * 2] * MAX_WINDOW_WIDTH;
                rectPoints[j * 2 + 1] = polygons[index].points[j * 2 + 1] * MAX_WINDOW_HEIGHT;

                if(rectPoints[j * 2] < minX) minX = rectPoints[j * 2];
                if(rectPoints[j * 2] > maxX) maxX = rectPoints[j * 2];
                if(rectPoints[j * 2 + 1] < minY) minY = rectPoints[j * 2 + 1];
                if(rectPoints[j * 2 + 1] > maxY) maxY = rectPoints[j * 2 + 1];
            }

            for(int j = 0; j < polygons[index].vertex; ++j) {
                if (j == 0) {
                    polygonPath.moveTo(rectPoints[j * 2], rectPoints[j * 2 + 1]);
                } else {
                    polygonPath.lineTo(rectPoints[j * 2], rectPoints[j * 2 + 1]);
                }
            }
            polygonPath.close();

            int width = (int)(maxX - minX);
            int height = (int)(maxY - minY);

            Canvas canvas = new Canvas(dst);
            canvas.clipPath(polygonPath, Region.Op.INTERSECT);

            Paint pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
            pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            pTouch.setColor(0);
            canvas.drawRect(new Rect(0, 0, dst.getWidth(), dst.getHeight()), pTouch);

            canvas.drawBitmap(src, new Rect((MAX_WINDOW_WIDTH - width) / 2, (MAX_WINDOW_HEIGHT - height) / 2, (MAX_WINDOW_WIDTH - width) / 2 + width, (MAX_WINDOW_HEIGHT - height) / 2 + height), new Rect((int)minX, (int)minY, (int)(width + minX), (int)(height + minY)), null);

            return dst;
        }

        return dst;
    }

    // Each template line is "name,polygonCount", followed by one line per polygon:
    // "vertexCount,x0,y0,x1,y1,..." with coordinates relative to the window size
    private void createPhotoGridTemplates() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("photo_grid_templates.csv")));

            String tempString = null;
            int count = 0;

            // Each template line is read as name and polygon count, and that many polygon lines
            // follow it.
            while ((tempString = reader.readLine()) != null) {
                String[] tmpStringArray = tempString.split(",");
                if(tmpStringArray.length > 0) {
                    Template template = new Template();
                    template.name = new String(tmpStringArray[0]);
                    int polygonCount = Integer.valueOf(tmpStringArray[1]);
                    Polygon[] template_points = new Polygon[polygonCount];
                    for(int i = 0; i < polygonCount; ++i) {
                        tempString = reader.readLine();
                        if(tempString!=null) {
                            tmpStringArray = tempString.split(",");
                            int vertex = Integer.valueOf(tmpStringArray[0]);
                            int index = 1;
                            template_points[i] = new Polygon();
                            template_points[i].vertex = vertex;
                            template_points[i].points = new float[vertex * 2];
                            for(int j = 0; j < vertex; ++j) {
                                template_points[i].points[j * 2] = Float.valueOf(tmpStringArray[index++]);
                                template_points[i].points[j * 2 + 1] = Float.valueOf(tmpStringArray[index++]);
                            }
                        }
                    }
                    template.polygons = template_points;
                    
                    templates.add(template);
                    
                    ++count;
                }
            }

            templateNames = new String[count];
            for(int i = 0; i < count; ++i) templateNames[i] = templates.get(i).name;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops grid entries whose PNG is no longer in the album folder and deletes their grid XML.
     * The kept names are then rewritten from index 0 with the new count. For a, b, c with b
     * missing this gives count 2 with a and c; keys past the count are ignored.
     */
    private void scanPhotoGridData() {
        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        int count = config.getInt("photo_grid_count", 0);
        boolean bChanged = false;
        ArrayList<String> photoGridList = new ArrayList<String>();
        
        for(int i = 0; i < count; ++i) {
            if(config.getString("photo_grid_" + i, null) != null) {
                String photoGridDataName = new String(config.getString("photo_grid_" + i, null));
                String fullPath = new String(albumPathString + "/" + photoGridDataName);
                File file = new File(fullPath);
                if (!file.exists()) {
                    bChanged = true;
                    
                    File photoGridDataFile = new File(SHARED_PREF_PATH + photoGridDataName + ".xml");
                    photoGridDataFile.delete();

                    editor.remove("photo_grid_" + i);
                } else {
                    photoGridList.add(photoGridDataName);
                }
            }
        }
        editor.apply();
        
        if(bChanged) {
            editor.putInt("photo_grid_count", photoGridList.size());
            for(int i = 0; i < photoGridList.size(); ++i) {
                editor.putString("photo_grid_" + i, photoGridList.get(i));
            }
            editor.apply();
        }
    }

    /**
     * Keeps which image fills each polygon in a preferences file named after the grid file. The
     * grid is then appended to the list in the "config" preferences, which scanPhotoGridData
     * checks.
     */
    private void storePhotoGridData(String photoGridName) {
        File file = new File(photoGridName);
        if(file!=null&&mCurPhotoGridData.nameList!=null) {
            SharedPreferences photoGrid = getSharedPreferences(file.getName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor photoGridDataEditor = photoGrid.edit();
            photoGridDataEditor.clear();
            photoGridDataEditor.apply();
            photoGridDataEditor.putInt("template_index", mCurTemplate);
            for(int i = 0; i < templates.get(mCurTemplate).polygons.length; ++i) {
                if(mCurPhotoGridData.nameList[i]!=null) {
                    photoGridDataEditor.putString("polygon_" + i, mCurPhotoGridData.nameList[i]);
                }
            }
            // Written at once: checkIsPhotoGrid looks for this file when the grid image is added
            // right after, and apply would leave it to a later background write.
            photoGridDataEditor.commit();

            SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor configEditor = config.edit();
            int count = config.getInt("photo_grid_count", 0);
            configEditor.putString("photo_grid_" + count, file.getName());
            count++;
            configEditor.putInt("photo_grid_count", count);
            configEditor.apply();
        }
    }

    /**
     * A file counts as a photo grid when it exists and a preferences XML named after it exists.
     */
    private boolean checkIsPhotoGrid(String fileName) {
        boolean result = false;
        File file = new File(fileName);
        if(file!=null&&file.exists()) {
            File photoGridDataFile = new File(SHARED_PREF_PATH + file.getName() + ".xml");
            result = photoGridDataFile.exists();
        }
        
        return result;
    }

    /**
     * Reads the grid data written by storePhotoGridData. Returns null when the file isn't a grid.
     */
    private PhotoGridData loadPhotoGridData(String photoGridName) {
        PhotoGridData result = null;
        if(checkIsPhotoGrid(photoGridName)) {
            File file = new File(photoGridName);
            if(file!=null) {
                SharedPreferences photoGrid = getSharedPreferences(file.getName(), Context.MODE_PRIVATE);
                result = new PhotoGridData();
                result.templateIndex = photoGrid.getInt("template_index", -1);
                result.gridName = new String(photoGridName);
                result.nameList = new String[templates.get(result.templateIndex).polygons.length];
                for(int i = 0; i < templates.get(result.templateIndex).polygons.length; ++i) {
                    if(photoGrid.getString("polygon_" + i, null) != null) {
                        result.nameList[i] = new String(photoGrid.getString("polygon_" + i, null));
                    }
                }
            }
        }
        
        return result;
    }

    public String getIDString(int id) {
        return getString(id);
    }

    /**
     * Saves the configuration and the project synchronously, so both survive if the process is
     * ended.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("GalleryActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        
        saveConfiguration();
        
        storeProject(false);
    }

    /*************
     *
     * describe r,g,b channels as argument
     *
     *************
     */
    private class Colorize {
        // all channels
        float red, green, blue;

        // color depth
        int depth;

        Colorize() {
            depth = 0;
            blue = green = red = 0;
        }

        Colorize(Colorize s) {
            if (s != null) {
                red = s.red;
                green = s.green;
                blue = s.blue;
                depth = s.depth;
            }
        }
    }

    /**************
     *
     * Restore the instance state
     *
     **************
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("GalleryActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
        // restore the states
        loadConfiguration();
    }

    /************
     *
     * render effects of using bitmap
     *
     * @param src         the source bitmap
     *
     * @param mode        the mode for the rendering
     *
     * @param type        if mode==color_boosting, it is the boosted channel
     *
     * @param depth       the gamma value, the degree of tinting, the percentage of boosting or
     *                    the smoothing/sharpening value, depending on the mode
     *
     * @param colorFilter if mode==color_filter, it is an object with all channel values and color depth
     *
     ***********
     */
    private Bitmap drawBitmapColorFilterBitmap(Bitmap src, int mode, int type, float depth, Colorize colorFilter) {
        Bitmap returnBitmap = null;

        if (src == null) {
            returnBitmap = null;
        } else {
            switch (mode) {
            case 0:
                returnBitmap = myColorFilter.doGamma(src, depth, depth, depth, true, false);
                break;
            case 1:
                returnBitmap = myColorFilter.doInvertBitmap(src);
                break;
            case 2:
                returnBitmap = myColorFilter.createSepiaToningEffect(src, colorFilter.depth, colorFilter.red, colorFilter.green,
                        colorFilter.blue, true, false);
                break;
            case 3:
                returnBitmap = myColorFilter.doBoost(src, type, depth, true, false);
                break;
            case 4:
                returnBitmap = myColorFilter.doSmooth(src, depth, true, false);
                break;
            case 5:
                returnBitmap = myColorFilter.doSharpen(src, depth, true, false);
                break;
            case 6:
                returnBitmap = myColorFilter.doEngrave(src, true);
                break;
            case 7:
                returnBitmap = myColorFilter.doEmboss(src, true);
                break;
            case 8:
                returnBitmap = myColorFilter.doGaussianBlur(src, true);
                break;
            case 9:
                returnBitmap = myColorFilter.doTintImage(src, (int) depth, true, false);
                break;
            case 10:
                returnBitmap = myColorFilter.doStretch(src, true);
                break;
            case 11:
                returnBitmap = myColorFilter.doSobelOperator(src, true);
                break;
            case 12:
                returnBitmap = myColorFilter.do3D(src, true);
                break;
            default:
                break;
            }
        }

        return returnBitmap;
    }

    /************
     *
     * Create the color filter screen
     *
     * @param handle     the handler of the current bitmap
     *
     * @param mode       current filtering mode
     *
     ***********
     */
    private void createColorFilterScreen(final CustomImageViewList handle, final int mode) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the color filter elements
        colorFilterLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.color_filter, null);
        // add the view to the main layout
        mainLayout.addView(colorFilterLayout);
        // make it non-clickable to those views that is covered by the color filter layout
        colorFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(handle.effects.clipRegion, handle.effects.bHFlip, handle.effects.bVFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness,
                        handle.effects.bInvertColor, handle.effects.bStretch, handle.effects.bCartoonify, handle.effects.colorFilter,
                        handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave, handle.effects.b3d,
                        handle.effects.bEmboss, handle.effects.smooth, handle.effects.sharpening,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            destroyColorFilterScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            final int filterMode = mode;
            if (mode == 0) {
                // add the brightness picker onto the color filter layout
                android.widget.RelativeLayout.LayoutParams lp;
                final BrightnessPicker brightnessPicker = new BrightnessPicker(this, new BrightnessPicker.OnBrightnessChangedListener() {
                    public void brightnessChanged(int brightness) {
                        // retrieve the gamma value
                        gammaValue = (float) brightness / 128.0f;

                        // update for current view
                        testView.setImageBitmap(
                                myColorFilter.doGamma(testBitmap, gammaValue, gammaValue, gammaValue, false, true));
                    }
                }, 128);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                colorFilterLayout.addView(brightnessPicker, lp);
            } else {
                // add the channel picker
                android.widget.RelativeLayout.LayoutParams lp;
                final ColorFilterPicker colorFilterPicker = new ColorFilterPicker(this, new ColorFilterPicker.OnChannelChangedListener() {
                    public void channelChanged(float r, float g, float b, int depth) {
                        // retrieve the values
                        colorDepth = depth;
                        redChannel = r;
                        greenChannel = g;
                        blueChannel = b;

                        // update for current view
                        testView.setImageBitmap(
                                myColorFilter.createSepiaToningEffect(testBitmap, depth, r, g, b, false, true));
                    }
                }, 128);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                colorFilterLayout.addView(colorFilterPicker, lp);
            }

            // create the button for discard
            Button discardColorFilterButton = (Button) findViewById(R.id.discardColorFilterButton);
            discardColorFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyColorFilterScreen();
                }
            });

            // create the button for confirm
            Button confirmColorFilterButton = (Button) findViewById(R.id.confirmColorFilterButton);
            confirmColorFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // check the mode of the color filtering
                    if (filterMode == 0) {
                        // save the gamma color effect for parent
                        imageHandle.effects.brightness = gammaValue;
                        // update the image view list
                        updateImageViewList(null, imageHandle, false);
                    } else {
                        // save the sepia effect with all channel values and depth for parent
                        imageHandle.effects.colorFilter = new Colorize();
                        imageHandle.effects.colorFilter.depth = colorDepth;
                        imageHandle.effects.colorFilter.red = redChannel;
                        imageHandle.effects.colorFilter.green = greenChannel;
                        imageHandle.effects.colorFilter.blue = blueChannel;
                        // update the image view list
                        updateImageViewList(null, imageHandle, false);
                    }
                    // destroy the view
                    destroyColorFilterScreen();
                }
            });

            // show the layout
            switchIn(colorFilterLayout);
        }
    }

    /******************
     *
     * Destroy the color filter screen
     *
     ** ****************
     */
    private void destroyColorFilterScreen() {
        switchOut(colorFilterLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(colorFilterLayout);

        // recycle the layout
        colorFilterLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the color boost screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createColorBoostScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the color boost elements
        colorBoostLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.color_boost, null);
        // add the view to the main layout
        mainLayout.addView(colorBoostLayout);
        // make it non-clickable to those views that is covered by the color boost layout
        colorBoostLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(handle.effects.clipRegion, handle.effects.bHFlip, handle.effects.bVFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, handle.effects.smooth, handle.effects.sharpening,
                        -1, 0.0f, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            destroyColorBoostScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            // add the channel picker
            android.widget.RelativeLayout.LayoutParams lp;
            final ColorBoostPicker colorBoostPicker = new ColorBoostPicker(this, new ColorBoostPicker.OnChannelBoostChangedListener() {
                public void channelBoostChanged(int channel, float value) {
                    // retrieve the values
                    channelType = channel;

                    // The picker value is the channel factor (1 leaves it as it is); doBoost takes
                    // the part above or below 1 (1.5 becomes 0.5, 0.5 becomes -0.5). The preview
                    // and the confirmed effect both use this remapped value.
                    value = value - 1.0f;
                    channelValue = value;

                    // update for current view
                    testView.setImageBitmap(myColorFilter.doBoost(testBitmap, channel, value, false, true));
                }
            });
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            colorBoostLayout.addView(colorBoostPicker, lp);

            // create the button for discard
            Button discardColorBoostButton = (Button) findViewById(R.id.discardColorBoostButton);
            discardColorBoostButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyColorBoostScreen();
                }
            });

            // create the button for confirm
            Button confirmColorBoostButton = (Button) findViewById(R.id.confirmColorBoostButton);
            confirmColorBoostButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the color boost effect for parent
                    imageHandle.effects.colorBoostChannel = channelType;
                    imageHandle.effects.colorBoostPercentage = channelValue;

                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyColorBoostScreen();
                }
            });

            // show the layout
            switchIn(colorBoostLayout);
        }
    }

    /******************
     *
     * Destroy the color boost screen
     *
     ** ****************
     */
    private void destroyColorBoostScreen() {
        switchOut(colorBoostLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(colorBoostLayout);

        // recycle the layout
        colorBoostLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the image smoothing screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createImageSmoothingScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the image smoothing elements
        imageSmoothingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_smoothing, null);
        // add the view to the main layout
        mainLayout.addView(imageSmoothingLayout);
        // make it non-clickable to those views that is covered by the image smoothing layout
        imageSmoothingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(handle.effects.clipRegion, handle.effects.bHFlip, handle.effects.bVFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, -1.0f, handle.effects.sharpening,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            destroyImageSmoothingScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            // add the seek bar onto the image smoothing layout
            android.widget.RelativeLayout.LayoutParams lp;
            final CustomNumericSeekBar seekBar = new CustomNumericSeekBar(this, new CustomNumericSeekBar.OnProgressChangedListener() {
                public void progressChanged(int value) {
                    smoothValue = value - 2;

                    // update for current view
                    testView.setImageBitmap(
                            myColorFilter.doSmooth(testBitmap, smoothValue, false, true));
                }
            }, 0, MAX_WINDOW_WIDTH);
            seekBar.setMin(0);
            seekBar.setMax(3);
            seekBar.setValue(3);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageSmoothingLayout.addView(seekBar, lp);

            // create the button for discard
            Button discardButton = (Button) findViewById(R.id.discardButton);
            discardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyImageSmoothingScreen();
                }
            });

            // create the button for confirm
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the smoothing effect for parent
                    imageHandle.effects.smooth = smoothValue;
                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyImageSmoothingScreen();
                }
            });

            // show the layout
            switchIn(imageSmoothingLayout);
        }
    }

    /******************
     *
     * Destroy the image smoothing screen
     *
     ** ****************
     */
    private void destroyImageSmoothingScreen() {
        switchOut(imageSmoothingLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(imageSmoothingLayout);

        // recycle the layout
        imageSmoothingLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the image sharpen screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createImageSharpenScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the image sharpening elements
        imageSharpenLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_smoothing, null);
        // add the view to the main layout
        mainLayout.addView(imageSharpenLayout);
        // make it non-clickable to those views that is covered by the image sharpen layout
        imageSharpenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,
                new ImageEffects(handle.effects.clipRegion, handle.effects.bHFlip, handle.effects.bVFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, handle.effects.smooth, -1.0f,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            destroyImageSharpenScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            // add the seek bar onto the image sharpen layout
            android.widget.RelativeLayout.LayoutParams lp;
            final CustomNumericSeekBar seekBar = new CustomNumericSeekBar(this, new CustomNumericSeekBar.OnProgressChangedListener() {
                public void progressChanged(int value) {
                    sharpenValue = value + 9;

                    // update for current view
                    testView.setImageBitmap(
                            myColorFilter.doSharpen(testBitmap, sharpenValue, false, true));
                }
            }, 0, MAX_WINDOW_WIDTH);
            seekBar.setMin(0);
            seekBar.setMax(3);
            seekBar.setValue(0);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageSharpenLayout.addView(seekBar, lp);

            // create the button for discard
            Button discardButton = (Button) findViewById(R.id.discardButton);
            discardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyImageSharpenScreen();
                }
            });

            // create the button for confirm
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the sharpening effect for parent
                    imageHandle.effects.sharpening = sharpenValue;
                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyImageSharpenScreen();
                }
            });

            // show the layout
            switchIn(imageSharpenLayout);
        }
    }

    /******************
     *
     * Destroy the image sharpen screen
     *
     ** ****************
     */
    private void destroyImageSharpenScreen() {
        switchOut(imageSharpenLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(imageSharpenLayout);

        // recycle the layout
        imageSharpenLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

	/**
	 * Tint screen. The preview base leaves out both the sharpening (-1) and the tint (0). The seek
	 * bar runs from 0 to 360 degrees, and 0 and 360 both mean no tint to applyImageEffects.
	 */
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
		
		final Bitmap testBitmap = loadImageByPath(handle.mNameString, handle.mResId, handle.mText, new ImageEffects(handle.effects.clipRegion, handle.effects.bHFlip, handle.effects.bVFlip, handle.effects.bIrregularScaled, handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch, handle.effects.bCartoonify, handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave, handle.effects.b3d, handle.effects.bEmboss, 
							handle.effects.smooth, -1, 
							handle.effects.colorBoostChannel, handle.effects.colorBoostPercentage,
							0, handle.effects.bShadow));
		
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
					tintDegree = value;
					
					testView.setImageBitmap(myColorFilter.doTintImage(testBitmap, tintDegree, false, true));
				}
			}, 0, MAX_WINDOW_WIDTH);
			
			seekBar.setMin(0);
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
					imageHandle.effects.tintDegree = tintDegree;
					
					updateImageViewList(null, imageHandle, false);
					
					destroyImageTintScreen();
				}
			});
			
			switchIn(imageTintLayout);
		}
	}

	private void destroyImageTintScreen() {
		switchOut(imageTintLayout);
		
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		
		mainLayout.removeView(imageTintLayout);
		
		imageTintLayout = null;
		
		setAllOnTouchEventEnableExclude(null, true, false);
	}

	private Bitmap processImage(Bitmap bitmap, ImageEffects p) {
		return applyImageEffects(bitmap, p);
	}

	/**
	 * Runs the enabled effects in a fixed order, each on the previous result: invert, stretch,
	 * cartoonify (mode 11), channel filter, boost, smooth, sharpen, engrave, 3D, emboss, blur,
	 * tint, brightness. A null from any step stays null to the end.
	 */
	private Bitmap applyImageEffects(Bitmap bitmap, ImageEffects p) {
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
		if (gImageEffects.tintDegree != 0 && gImageEffects.tintDegree != 360) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 9, 0, gImageEffects.tintDegree, null);
		}
		if (gImageEffects.brightness != 0) {
			gImageEffectsBitmap = drawBitmapColorFilterBitmap(gImageEffectsBitmap, 0, 0, gImageEffects.brightness, null);
		}
		
		newBitmap = gImageEffectsBitmap;
		
		gImageEffects = null;
		gImageEffectsBitmap = null;
		mbProcessingImage = false;
		
		return newBitmap;

	}

	/**
	 * err is not used. Every failure shows the same out-of-memory toast and asks the VM to
	 * collect.
	 */
	private void errorDialog(String err) {
		Toast.makeText(GalleryActivity.this, getString(R.string.string_error_outOfMemory),
				Toast.LENGTH_LONG).show();
				System.gc();
	}

	/**
	 * Rereads the full display size. onStart is what subtracts the status and title bars.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    MAX_WINDOW_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
	    MAX_WINDOW_HEIGHT = getWindowManager().getDefaultDisplay().getHeight(); 
	 }

	/**
	 * Effect settings of one image. "Off" values are false, null clip and filter, 0 brightness and
	 * tint, and -1 for smooth, sharpening and colorBoostChannel. loadImageByPath and
	 * applyImageEffects test against exactly these values.
	 */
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
		 * A null source gives the defaults of the no-argument constructor (-1 turns smooth,
		 * sharpening and colour boost off).
		 */
		ImageEffects(ImageEffects src) {
			this();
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
				if (src.colorFilter != null) {
					colorFilter = new Colorize(src.colorFilter);
				}
				
				scaledPoints = null;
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
		
		/**
		 * Copies the colour filter and clip region into new objects. The first 8 warp values are
		 * copied only when bIrregularScaled is set.
		 */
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

	/**
	 * One placed image: its source (path, resource id or text), effects, transform history and
	 * view. The two touch flags hold the state that setAllOnTouchEventEnableExclude saves and
	 * restores.
	 */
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
			
			// The text is copied field by field, so later edits to pText don't reach this handle.
			// The shadow isn't copied.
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
		
		/**
		 * Makes a copy of the first 8 warp values.
		 */
		public void copyScaledPoints(float[] src) {
			effects.scaledPoints = new float[src.length];
			for(int x = 0; x < 8; x++) {
				effects.scaledPoints[x] = src[x];
			}
		}
	}

	
	/**
	 * Library grid adapter. A click on a thumbnail closes the library and the category dialog,
	 * places the drawable centred in the active layer (or a new one), saves the project and
	 * toggles the drawer.
	 */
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
	        // An item with thumbnail id -1, or whose image can't be set, shows an empty cell with
	        // no click handler.
	        if (resId == -1) {
	        	return libraryItemFrameLayout;
	        }
	        
	        try {
	        	libraryImageView.setImageResource(resId);
            } catch(OutOfMemoryError e) {
          		Log.d("GalleryActivity", "Fail to set image resource");
          		
          		errorDialog(null);
          			
          		return libraryItemFrameLayout;
          	} catch (NullPointerException e) {
          		errorDialog(null);
      			
      			return libraryItemFrameLayout;
          	}
	        
	        final int selectedResId = resId;
	        final boolean bSpecialSet = itemList.get(position).bSpecialSet;
	
	        libraryImageView.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		// Paired groups show the second id of a pair but place the first.
	        		final int actualResId = (bSpecialSet) ? 
	        								(selectedResId - 1) :
	        								selectedResId;
	        		
	        		switchOut(libraryFrameLayout);
	        		
	        		ImageView frameBackgroundImageView = (ImageView) findViewById(R.id.libraryBackground);
	        		frameBackgroundImageView.setImageDrawable(null);
	        		
	        		libraryGridViewAdapter.removeAll();
	        		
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
					libraryFoldersDialog.dismiss();
	        	}
	        });
	        
	        return libraryItemFrameLayout;
	    }
		
	    @Override
	    public boolean isEnabled(int i) {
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

	/**
	 * Swipes on the library grid, the about screen and the clip source view. Right-to-left closes
	 * an open menu. Left-to-right closes the about screen if shown, otherwise opens a closed menu.
	 */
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
        	boolean bHandled = false;
        	
            // The swipe must stay within REL_SWIPE_MAX_OFF_PATH vertically. At 160 dpi that is at
            // most 250 px of drift, with more than 120 px of horizontal travel at over 200 px/s.
            if (e1 == null || e2 == null || Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return bHandled;

            // right to left swipe
            if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
            	//Close menu
            	if (mMenuShown) {
            		menuHideShowToggle();
            		
            		bHandled = true;
            	}
            } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
            	// left to right swipe
            	if (getViewVisibility(aboutScrollView)) {
            		destroyAboutScreen();
            	} else {
                	if (mMenuShown)
                		return bHandled;
                		
                	menuHideShowToggle();
            	}
            	
            	bHandled = true;
            }
            
            return bHandled;
        }
    }

    /**
     * Project picker adapter. A tap on the last item creates a new project, and a tap on a listed
     * one saves and unloads the current project, then loads it; tapping the open project just
     * toggles the drawer. A long press asks to delete a listed project.
     */
    class ProjectGridViewAdapter extends BaseAdapter {
        
        private ArrayList<Item> itemList = new ArrayList<Item>();
    	private Context context;
    	
    	public ProjectGridViewAdapter (Context context) {
    		this.context = context;
    	}

		public boolean isEnabled(int position) {
			return position >= 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FrameLayout projectItemFrameLayout = null;
			ImageView projectPreviewImageView = null;
			ImageView projectFrameImageView = null;
			final int selectedPosition = position;
			
			if (projectItemFrameLayout == null) {
				projectItemFrameLayout = (FrameLayout) ((LayoutInflater)
						context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.project_item, null);				
			}
			if (projectPreviewImageView == null) {
				projectPreviewImageView = (ImageView)
					projectItemFrameLayout.findViewById(R.id.projectPreviewImage);
			}
			if (projectFrameImageView == null) {
				projectFrameImageView = (ImageView)
					projectItemFrameLayout.findViewById(R.id.projectFrameImage);
			}

			// size the preview to 90% of the project frame image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.project_frame, options);
			double widthScale = 0.00;
			if (options.outWidth != -1) {
				ViewGroup.LayoutParams projectPreviewImageViewLayoutParams = projectPreviewImageView.getLayoutParams();
				widthScale = 0.9;
				projectPreviewImageViewLayoutParams.width = (int)Math.round(options.outWidth * widthScale);
				projectPreviewImageViewLayoutParams.height = (int)Math.round(options.outHeight * widthScale);
				projectPreviewImageView.setLayoutParams(projectPreviewImageViewLayoutParams);
			}
			
			try {
				if (itemList.get(position).thumbnail != null) {
					options = new BitmapFactory.Options();
					// Thumbnails are decoded at a quarter of their size in each dimension, which
					// is enough for the grid cell.
					options.inSampleSize = 4;
					options.inPurgeable = true;
					projectPreviewImageView.setImageBitmap
						(BitmapFactory.decodeFile(itemList.get(position).thumbnail, options));
				}
				else {
					projectPreviewImageView.setImageResource(itemList.get(position).thumbnailId);
				}
			}
			catch (OutOfMemoryError oome) {
				Log.d("GalleryActivity", "Fail to set image resource");
				errorDialog(null);
				return projectItemFrameLayout;
			}
			catch (NullPointerException npe) {
				errorDialog(null);
				return projectItemFrameLayout;
			}
			projectPreviewImageView.setOnClickListener(
					new ImageView.OnClickListener() {
						public void onClick(View v) {
							boolean bNewProject = false;
							// The last item is the "New Project" entry that selectProject adds
							// after the listed projects.
							if (selectedPosition == itemList.size()-1) {
								bNewProject = true;
							}
							
							switchOut(projectFrameLayout);
							
							ImageView frameBackgroundImageView = (ImageView) findViewById(R.id.projectBackground);
							frameBackgroundImageView.setImageDrawable(null);
							
							projectGridViewAdapter.removeAll();
							
							mProjectSelect = false;
					        if (bNewProject) {
					        	unloadProject();
					        	newProject();
					        } else {
					        	SharedPreferences projectMap =
									getSharedPreferences("library", Context.MODE_PRIVATE);
								String projectName =
									projectMap.getString("project_" + selectedPosition + "_name", null);
								if (projectName != null) {
									// if currently has loaded project.
									if (mCurProject != null) {
										if (projectName.compareTo(mCurProject) == 0) {
											menuHideShowToggle();
									        return;
										}
							            storeProject(false);
							            unloadProject();					       
									}
									mCurProject = new String(projectMap.getString("project_" + selectedPosition + "_name", null));
									loadProject();
								}						
					        }
						}						
					}
			);
			projectPreviewImageView.setOnLongClickListener(
					new ImageView.OnLongClickListener() {
						public boolean onLongClick(View v) {
							// Only listed projects can be deleted, not the final "New Project"
							// item. If the pressed project is the open one, it is unloaded and
							// mCurProject cleared before the dialog shows.
							if (selectedPosition < itemList.size()-1) {
								SharedPreferences projectMap =
									getSharedPreferences("library", Context.MODE_PRIVATE);
								String projectName =
									projectMap.getString("project_" + selectedPosition + "_name", null);
								if (projectName != null) {
									// if currently has loaded project.
									if (mCurProject != null) {
										if (projectName.compareTo(mCurProject) == 0) {
											// undo loaded project
											unloadProject();
											mCurProject = null;
										}
									}
									final String projectToDelete = new String(projectName);
									AlertDialog dialog = new AlertDialog.Builder(v.getContext()).setTitle(getIDString(R.string.string_dialog_deleteProjectString)).setPositiveButton(getIDString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											deleteProject(projectToDelete);
											selectProject();
										}
									}).setNegativeButton(getIDString(R.string.string_dialog_discardString), null).create();
									dialog.show();
								}								
							}
							return true;
						}							
					}
			);	
			return projectItemFrameLayout;
		}
		
        public void addItem(Item item) { itemList.add(item); notifyDataSetChanged(); }
        public void modify(int idx, Item item) {}
        public void remove(int idx) { if (idx >= 0) { itemList.remove(idx); notifyDataSetChanged(); } }
        public void copy(Item src, Item dest) { notifyDataSetChanged(); }
        public void removeAll() { itemList.clear(); notifyDataSetChanged(); }
        
        public class Item {
        	String name;
        	int thumbnailId;
        	String thumbnail;
        }        
    }

}
