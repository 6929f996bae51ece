package zenterio.project.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GalleryActivity extends Activity {
    private static final String SHARED_PREF_PATH = new String("/data/data/zenterio.project.gallery/shared_prefs/");
    protected String lastExportedFilename;
    private MyBitmap myBitmap;
    protected File thumbnailPath;
    private boolean mRated = false;
    private boolean mShowNotification = true;
    private RelativeLayout loadingLayout = null;
    private ImageView backgroundColorView = null;
    private int backgroundColor = -1;
    private boolean mAdvancedMode = false;
    private int freeDrawStrokeColor = Color.BLACK;
    private int freeDrawStrokeSize = 8;
    private boolean freeDrawExist = false;
    private Animation mSwitchInTrackAnim = null;
    private Animation mSwitchOutTrackAnim = null;
    private boolean mProjectOrientation = false;
    private String mCurProject = null;
    private boolean mMenuShown = true;
    private boolean mProjectSelect = true;
    private boolean mLibraryImageSelect = false;
    private int mLibraryCategoryIndex = 0;
    ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>();

    private void storeProjectToLibrary()
    {
        // Clearing first drops every key from the previous save; most flags below are written only
        // when set, so without this a turned-off effect would come back on the next load.
        SharedPreferences preferences = getSharedPreferences(mCurProject, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // This apply commits only the clear; the puts below are committed by the apply at the end
        // of the method.
        editor.apply();

        editor.putInt("freeDraw_strokeColor", freeDrawStrokeColor);
        editor.putInt("freeDraw_strokeSize", freeDrawStrokeSize);
        editor.putBoolean("freeDraw_exist", freeDrawExist);

        editor.putInt("layer_num", mLayerList.size());
        editor.putInt("bkgColor", backgroundColor);
        editor.putBoolean("landscape", mProjectOrientation);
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
                // Only one image source is stored per view, in this order: file name, then
                // resource id, then text.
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
                // Effects are saved only when they differ from their defaults: brightness 0,
                // smooth and sharpening -1, and colorBoostChannel -1.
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

                // A tint of 0 and a tint of 360 degrees are both a full turn, so neither is saved.
                if(curView.effects.tintDegree != 0 && curView.effects.tintDegree != 360) {
                    editor.putInt("layer_" + i + "_image_" + j + "_tintDegree", curView.effects.tintDegree);
                }
                if(curView.effects.bShadow) {
                    editor.putBoolean("layer_" + i + "_image_" + j + "_shadow", curView.effects.bShadow);
                }
                // This flag is always written, unlike the effect flags; the 8 corner values follow
                // only when it is true.
                editor.putBoolean("layer_" + i + "_image_" + j + "_iscaled", curView.effects.bIrregularScaled);
                if(curView.effects.bIrregularScaled) {
                    for(int k = 0; k < 8; k++) {
                        editor.putFloat("layer_" + i + "_image_" + j + "_isp_" + k, curView.effects.scaledPoints[k]);
                    }
                }

                editor.putFloat("layer_" + i + "_image_" + j + "_posX", curView.mHandleImageView.getAbsoluteCenterPoint().x);
                editor.putFloat("layer_" + i + "_image_" + j + "_posY", curView.mHandleImageView.getAbsoluteCenterPoint().y);
                editor.putInt("layer_" + i + "_image_" + j + "_alpha", curView.mHandleImageView.mAlpha);
                // The count is stored first, so a reader knows how many indexed entries follow.
                editor.putInt("layer_" + i + "_image_" + j + "_tcount", curView.history.size());
                for(int k = 0; k < curView.history.size(); k++) {
                    action obj = curView.history.get(k);
                    editor.putInt("layer_" + i + "_image_" + j + "_ttype_" + k, obj.type);

                    // type 3 is a rotation, all others are scalings
                    if(obj.type == 3) {
                        editor.putFloat("layer_" + i + "_image_" + j + "_degree_" + k, obj.degree);
                    } else {
                        editor.putFloat("layer_" + i + "_image_" + j + "_wscale_" + k, obj.wScale);
                        editor.putFloat("layer_" + i + "_image_" + j + "_hscale_" + k, obj.hScale);
                    }
                }


            }
        }

        //create a thumbnail for this project
        try {
            String filename = new String(thumbnailPath + "/" + mCurProject  + ".jpg");
            Bitmap thumbnail = slideFrameLayoutCapture(null);
            FileOutputStream out = new FileOutputStream(filename);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            MediaScannerConnection.scanFile(this, new String[] {lastExportedFilename}, null,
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

        searchIndexByProjectName(mCurProject);
        editor.apply();
    }

    /**
     * Returns the last slot in "library" whose project_<i>_name equals pName, or -1 if pName is
     * null or no slot matches. Slots are read from 0 to project_num - 1.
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

            // The loop does not stop at the first match, so with duplicate names the highest index
            // wins.
            if(pName.compareTo(elementName) == 0)
                index = i;
        }
        return index;
    }

    /**
     * Counts the images of the layers that getViewVisibility accepts; images in other layers are
     * not counted.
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

    private void saveConfiguration()
    {
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // The stored version name lets loadConfiguration spot an upgrade and show the
            // notification again.
            editor.putString("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        editor.putBoolean("rated", mRated);
        editor.putBoolean("notification", mShowNotification);
        // Any save marks the first run as done.
        editor.putBoolean("firstrun", false);
        editor.putBoolean("menu", mMenuShown);
        editor.putBoolean("project", mProjectSelect);
        editor.putBoolean("library", mLibraryImageSelect);
        editor.putBoolean("advanced", mAdvancedMode);
        // When the library is not selected, the previously stored library_index is kept.
        if(mLibraryImageSelect) {
            editor.putInt("library_index", mLibraryCategoryIndex);
        }
        // The key is removed rather than left stale, so loading with no current project gives
        // null.
        if(mCurProject != null)
            editor.putString("curProject", mCurProject);
        else
            editor.remove("curProject");
        editor.apply();
    }

    private void loadConfiguration()
    {
        SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        mRated = preferences.getBoolean("rated", false);
        mShowNotification = preferences.getBoolean("notification", true);
        try {
            // The default "emptyVersion" differs from the installed version name, so a first run
            // also turns the notification on.
            String versionString = new String(preferences.getString("version", "emptyVersion"));
            if(versionString.compareTo(getPackageManager().getPackageInfo(getPackageName(), 0).versionName) != 0) {
                mShowNotification = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These defaults differ from the field initialisers, because a missing key here means
        // nothing was ever saved.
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
     * Removes pName from the "library" list and deletes its thumbnail, settings file and free-draw
     * image. Nothing happens if the name is not listed.
     */
    private void deleteProject(String pName)
    {
        //check if this project exist
        int index = searchIndexByProjectName(pName);
        if(index >= 0) {
            SharedPreferences preferences = getSharedPreferences("library", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            int projectNum = preferences.getInt("project_num", 0);

            // Later names move down one slot to close the gap. For example, with 4 projects and
            // index 1, slots 1 and 2 take the old names 2 and 3, slot 3 is removed, and
            // project_num becomes 3.
            for(int i = index; i < (projectNum - 1); i++) {
                String name = new String("project_" + i + "_name");
                editor.putString(name, preferences.getString("project_" + (i+1) + "_name", null));
            }
            editor.remove("project_" + (projectNum - 1) + "_name");
            editor.putInt("project_num", projectNum - 1);
            editor.apply();

            //delete thumbnail, settings and free drawing of this project
            File curFile = new File(thumbnailPath + "/" + pName + ".jpg");
            // The result of each delete is ignored, so a file that does not exist is skipped
            // silently.
            curFile.delete();
            // This is the XML file behind getSharedPreferences(pName), the preferences written by
            // storeProjectToLibrary.
            curFile = new File(SHARED_PREF_PATH + pName + ".xml");
            curFile.delete();
            curFile = new File(thumbnailPath + "/" + pName + "_freeDraw.png");
            curFile.delete();
        }
    }

    /**
     * Does nothing for a null view; otherwise mSwitchInTrackAnim must already be set.
     */
    private void switchIn(View trackView)
    {
        if(trackView != null) {
            trackView.setVisibility(View.VISIBLE);
            trackView.setAnimation(mSwitchInTrackAnim);
            mSwitchInTrackAnim.startNow();
        }
    }

    private void switchOut(View trackView)
    {
        if(trackView != null) {
            trackView.setAnimation(mSwitchOutTrackAnim);
            mSwitchOutTrackAnim.startNow();
            // The view is hidden right after the animation starts, not when it ends.
            trackView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the color so the caller can assign it in the same expression.
     */
    private int setBackgroundColor(int color)
    {
        backgroundColorView.setBackgroundColor(color);

        return color;
    }

    /**
     * Renders multi-line text into a transparent bitmap. The bitmap is as wide as the widest line
     * and as tall as the sum of the line heights.
     */
    private Bitmap drawTextOnBitmap(customText textTag)
    {
        Paint tempPaint = new Paint();
        tempPaint.setTextAlign(Paint.Align.LEFT);
        tempPaint.setTextSize(textTag.size);
        tempPaint.setColor(textTag.color);
        tempPaint.setAntiAlias(true);
        if(textTag.face != null) {
            // A face starting with "fonts/" is an asset path; any other face is loaded as a file
            // path.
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
        // Each line is measured again with the same paint, so every line fits exactly the space
        // counted above.
        for (int i = 0; i < linesOfText.length; i++) {

            tempPaint.getTextBounds(linesOfText[i], 0, linesOfText[i].length(), bounds);
            // Shifting by -bounds.left puts each glyph's left edge at x = 0. The baseline sits
            // |top| below the line's start; for example, a line with top -20 and bottom 5 takes 25
            // pixels and has its baseline at 20.
            textCanvas.drawText(linesOfText[i], (-1) * bounds.left, Math.abs(bounds.top) + position, tempPaint);
            position += Math.abs(bounds.bottom - bounds.top);
        }

        return textBitmap;
    }

    private void createProcessingScreen()
    {
        // This assumes the content view's first child is a FrameLayout.
        FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        loadingLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.project_save_load_progress, null);
        mainLayout.addView(loadingLayout);
        // The status text is found only after addView, since the layout is inflated without a
        // parent.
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

    /**
     * Undoes createProcessingScreen; call it only while loadingLayout is set.
     */
    private void destroyProcessingScreen()
    {
        switchOut(loadingLayout);
        FrameLayout mainLayout = (FrameLayout)(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
        mainLayout.removeView(loadingLayout);
        loadingLayout = null;
    }

    /**
     * Text content and style for a text image; storeProjectToLibrary saves every field except
     * shadow.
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
     * One layer: its frame view, its images and its state flags. Touch is enabled by default, and
     * only a disabled layer is saved with an "_enable" key.
     */
    private class SlideFrameLayoutList
    {
        SlideFrameLayout mHandleFrameLayout;
        ArrayList<CustomImageViewList>mImageViewList;
        String mLabelString;
        int id;
        boolean bSelected;
        boolean bViewOnly;
        boolean bEnableOnTouch;

        public SlideFrameLayoutList(String labelString)
        {
            mImageViewList = new ArrayList<CustomImageViewList>();
            mLabelString = null;
            id = -1;
            bSelected = false;
            bViewOnly = false;
            bEnableOnTouch = true;

            // The label is copied only when given; otherwise it stays null.
            if(labelString != null) {
                mLabelString = new String(labelString);
            }
        }
    }

    /**
     * One entry of an image's transform history; type 3 is a rotation and uses degree, and every
     * other type uses wScale and hScale.
     */
    private class action
    {
        int type;
        float degree;
        float wScale;
        float hScale;

        /**
         * Copy constructor; act must be non-null.
         */
        public action(action act)
        {
            this.type = act.type;
            this.degree = act.degree;
            this.wScale = act.wScale;
            this.hScale = act.hScale;
        }

        public action(int type, float degree, float wScale, float hScale)
        {
            this.type = type;
            this.degree = degree;
            this.wScale = wScale;
            this.hScale = hScale;
        }
    }
}
