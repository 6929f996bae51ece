package zenterio.project.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smaato.soma.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

    /**
     * Photo grid state: the image names, the grid name, and the chosen template index.
     */
    class PhotoGridData {
        String[] nameList = null;
        String gridName = null;
        /**
         * -1 marks no template, since 0 is a valid index into templates.
         */
        int templateIndex = -1;
    }

    // Current window size, refreshed from MAX_WINDOW_WIDTH / MAX_WINDOW_HEIGHT on each query.
    class ScreenDimension {
        int width = MAX_WINDOW_WIDTH;
        int height = MAX_WINDOW_HEIGHT;

        public ScreenDimension() {
        }

        /**
         * Overwrites and returns this same instance, so every holder of screenDimension sees the
         * refreshed size, not a copy.
         */
        public ScreenDimension getDimension() {
            width = MAX_WINDOW_WIDTH;
            height = MAX_WINDOW_HEIGHT;
            return this;
        }
    }

    /**
     * One layer: its frame layout, the image views placed on it, and its selection and touch
     * flags.
     */
    private class SlideFrameLayoutList {
        SlideFrameLayout mHandleFrameLayout;
        ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
        String mLabelString = null;
        /**
         * Starts at -1, the same value as INVALID_LAYOUT_ID, until an id is assigned.
         */
        int id = -1;
        boolean bSelected = false;
        boolean bViewOnly = false;
        boolean bEnableOnTouch = true;

        /**
         * A null label leaves mLabelString null. Otherwise the text is stored in a new String.
         */
        public SlideFrameLayoutList(String label) {
            if (label != null) {
                mLabelString = new String(label);
            }
        }
    }

    class Template {
        Polygon[] polygons = null;
        String name = null;
    }


    private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_AD_UNIT_ID";


    protected String fileManagerString;
    protected String selectedImagePath;
    /**
     * Built during construction, so it gets this activity before onCreate has run.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    private CustomViewFlipper viewFlipper = null;
    private Handler refreshHandler;
    private Looper refreshLooper;
    private String MARKET_PRO_URL = null;
    private String MARKET_URL = null;


    private boolean mFreeBuild = true;
    private boolean mNoFreeDraw = false;
    private boolean mAmazonBuild = false;
    private boolean mNoImageProcess = false;

    private boolean mRated = false;
    private boolean mShowNotification = true;


    private boolean mOrientationChanged = false;
    private boolean mOnCreate = false;
    private boolean mbProcessingImage = false;

    private ImageEffects gImageEffects = null;
    private Bitmap gImageEffectsBitmap = null;


    private MultiDirectionSlidingDrawer mDrawer = null;
    private AdView adView = null;
    private ArrayList<Template> templates = new ArrayList<Template>();


    private String[] templateNames = null;
    private int mCurTemplate = 0;
    private int mCurTemplatePolygon = 0;
    private boolean[] mCurTemplateSelectedPolygon = null;
    private PhotoGridData mCurPhotoGridData = null;


    /**
     * Runs during construction, before onCreate or any other lifecycle callback.
     */
    private List<String> fontNames = readAllFonts();
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener gestureListener = null;
    // text
    private int lastTextColor = Color.BLACK;
    private int lastTextSize = 20;
    private int lastTextFacePos = 0;
    private ScreenDimension screenDimension = new ScreenDimension();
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
    private float gammaValue = 1.0f;


    private float redChannel = 1.0f;
    private float greenChannel = 1.0f;
    private float blueChannel = 1.0f;
    private int colorDepth = 1;


    private RelativeLayout colorBoostLayout = null;
    private int channelType = -1;
    private float channelValue = 1.0f;
    private RelativeLayout imageSmoothingLayout = null;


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


    private int backgroundColor = Color.WHITE;
    private int tempBackgroundColor = Color.WHITE;
    private RelativeLayout setBackgroundColorLayout = null;
    private Button addTextFontSelectButton = null;
    private int selectedFont = 0;
    private EditText addTextEditText = null;
    private int addTextColor = Color.BLACK;
    private SizeChangeRelativeLayout addTextLayout = null;


    private TextSetup addTextTextSetup = null;
    private boolean addShadow = false;
    private FrameLayout advImageEditLayout = null;
    private boolean mAdvancedMode = false;


    private float srcClipScale = 1.0f;
    private float clipRegionWidth = 0;
    private float clipRegionHeight = 0;
    private PointF srcClipCenter;
    private RectF srcClipRect;


    private RotateZoomMoveImageView imageToClipView = null;
    private FrameLayout freeDrawLayout = null;
    private int freeDrawStrokeColor = Color.BLACK;
    private int freeDrawStrokeSize = 8;

    private boolean freeDrawExist = false;
    private ImageView freeDrawLayer = null;


    private Animation mSwitchInTrackAnim = null;
    private Animation mSwitchOutTrackAnim = null;
    private TaskManager mHandler = new TaskManager();
    private boolean mProjectOrientation = false;
    private String mCurProject = null;


    private String[] mStrings = null;
    private int[] mResIds = null;
    DialogInterface libraryFoldersDialog = null;


    /**
     * Both ids also appear in library_asset_group_ids, at indices 0 and 6.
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
     * Parallel to library_asset_group_ids: index i names the category whose first drawable sits at
     * index i there, for example 0 is "Cartoon Frame" and 6 is "Frame". Both arrays hold 12
     * entries and must change together.
     */
    private String[] libraryFolders =
            {
                    "Cartoon Frame", "Christmas", "Cute", "Cute Animals", "Easter",
                    "Emoticon", "Frame", "Halloween", "New Year", "Stamp", "Star", "Summer"
            };
    private boolean mHelp = true;


    // contextual menu control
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
    /**
     * Layer entries are numbered from MENU_LAYER_HEADER + 1, so menu ids kept at or below this
     * value stay clear of layer ids.
     */
    private int MENU_LAYER_HEADER = 15;
    private boolean mMenuShown = true;
    private GenericMenuListView.ViewAdapter menuListViewAdapter = null;
    private GenericMenuListView menuListView = null;
    /**
     * Evaluated once during construction from MENU_LAYER_HEADER (15), giving 16. Reassigning
     * MENU_LAYER_HEADER later does not move this start index.
     */
    int LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;
    private String photoName = null;
    int MAX_WINDOW_WIDTH = 0;
    int MAX_WINDOW_HEIGHT = 0;
    private Bitmap previewBitmap = null;
    private Bitmap photoGridBitmap = null;
    private String albumPathString = null;
    private boolean mProjectSelect = true;
    private ProjectGridViewAdapter projectGridViewAdapter = null;
    private GridView projectGridView = null;
    private boolean mLibraryFolderSelect = false;
    private boolean mLibraryImageSelect = false;
    private int mLibraryCategoryIndex = 0;
    private LibraryGridViewAdapter libraryGridViewAdapter = null;
    private GridView libraryGridView = null;
    ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>();
    private static final int INVALID_LAYOUT_ID = -1;
    /**
     * Upper bound on the number of entries in mLayerList.
     */
    private static final int MAX_LAYER_COUNT = 10;
    private static final int REFRESH_AD = 101;
    int mGlobeLayoutId = 0;
    FrameLayout.LayoutParams defParams =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
    private MyBitmap myBitmap;
    private Handler imageProcessHandler;
    private PointF clipCenter;
    private int mX_Offset;
    private ColorFilter myColorFilter;
    /**
     * Preview modes: the value chosen decides what the confirm button does with the previewed
     * bitmap. The three values must stay distinct.
     */
    private static final int PREVIEW_EXPORT = 0;
    private static final int PREVIEW_FACEBOOK = 1;
    private static final int PREVIEW_LAYER = 2;
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;
    static final int FRAME_BORDER = 0;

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


    private static final long REFRESH_INTERVAL = 10000;     // 10 sec


    /**
     * ARGB with alpha 0x80 (128 of 255), so the overlay is about half transparent and the photo
     * below stays visible.
     */
    private static final int PHOTO_GRID_UNSELECTED_COLOR = 0x80FCD05A;
    private static final int PHOTO_GRID_SELECTED_COLOR = 0x80000000;

    protected File thumbnailPath;
    protected String photoPath;
    protected String lastExportedFilename;


    /**
     * The local adMobRequest shadows the field of the same name, so the field is never assigned
     * here. Each call builds a new default request with no extra parameters.
     */
    public AdRequest buildAdMobRequest() {
        AdRequest adMobRequest = new AdRequest.Builder().build();
        return adMobRequest;
    }


    public CustomViewFlipper createAdViewFlipper() {
        return null;
    }
}
