package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {
    protected String lastExportedFilename;
    private MyBitmap myBitmap;
    private boolean mOrientationChanged = false;

    /**
     * points holds vertex x,y pairs interleaved, as fractions of the grid width and height, so its
     * length is vertex*2.
     */
    class Polygon {
        int vertex;
        float[] points = null;
        boolean bSelected = false;
        /**
         * This makes a deep copy of the vertices, so later edits to either polygon don't affect
         * the other. right.points must hold at least right.vertex*2 values.
         */
        public void copy(Polygon right) {
            vertex = right.vertex;
            points = new float[vertex*2];
            for (int i=0; i<vertex*2; i++) {
                points[i] = right.points[i];
            }
        }
    }
    class Template {
        Polygon[] polygons = null;
        String name = null;
    }
    private ArrayList<Template> templates = new ArrayList<Template>();
    private int mCurTemplate = 0;
    private int mCurTemplatePolygon = 0;
    /**
     * This is indexed like the current template's polygons. An entry is true when that slot
     * already holds an image.
     */
    private boolean[] mCurTemplateSelectedPolygon = null;
    private PhotoGridData mCurPhotoGridData = null;
    /**
     * This runs during construction, before onCreate.
     */
    private List<String> fontNames = readAllFonts();
    private RelativeLayout photoGridRelativeLayout = null;
    private ImageView backgroundColorView = null;
    private int backgroundColor = Color.WHITE;
    private int tempBackgroundColor = Color.WHITE;
    private RelativeLayout setBackgroundColorLayout = null;
    private EditText addTextEditText = null;
    private SizeChangeRelativeLayout addTextLayout = null;
    private boolean mProjectOrientation = false;
    /**
     * This is the request code used for every grid-slot image pick.
     */
    private int MENU_ADD_PHOTO_GRID = 14;
    int MAX_WINDOW_WIDTH = 0;
    int MAX_WINDOW_HEIGHT = 0;
    private Bitmap photoGridBitmap = null;

    /**
     * System fonts come first as absolute paths under /system/fonts/. The bundled fonts follow as
     * paths relative to the assets folder.
     */
    private List<String> readAllFonts()
    {
        List<String> fontNames = new ArrayList<String>();
        // system fonts first
        File fontDir = new File("/system/fonts/");
        FilenameFilter ttfFilter = new FilenameFilter() {
            public boolean accept(File f, String name) {
                // The match is case-sensitive, so files ending in ".TTF" or other font formats are
                // left out.
                return name.endsWith(".ttf");
            }
        };
        for (File font : fontDir.listFiles(ttfFilter)) {
            font.getName();
            fontNames.add(font.toString());
            Log.v("System Font List", "" + font.toString());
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
     * Nothing is shown unless the image is a photo grid with stored grid data.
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
        // when the file can't be decoded, so the whole setup below is skipped.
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
            // An image that fits the window in both dimensions is decoded at full size.
            if ((bWidthWithinRange == true) && (bHeightWithinRange == true)) {
                photoGridBitmap = myBitmap.decodeFile(photoGridImageHandle.mNameString);
                photoGridBitmap = myBitmap.copy(photoGridBitmap);
            } else {
                // subsample to fit the window width
                int newWidth = MAX_WINDOW_WIDTH;
                // The sample size comes from width alone, and height is not considered. For
                // example, 2400 / 800 gives 3. BitmapFactory applies sample sizes as powers of
                // two, so the image decodes at 2400 / 2 = 1200 wide. A ratio of 1.4 rounds to 1
                // and decodes at full size.
                float sampleSizeF = (float) width / newWidth;
                int sampleSize = Math.round(sampleSizeF);

                // now, we will retrieve final scaled bitmap
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inSampleSize = sampleSize;
                photoGridBitmap = myBitmap.decodeFile(photoGridImageHandle.mNameString, bitmapFactoryOptions);
                photoGridBitmap = myBitmap.copy(photoGridBitmap);
            }
            // A landscape image in portrait mode flips the project to landscape and stops here
            // without building the grid. mOrientationChanged records that the switch happened. A
            // portrait image never switches the project back.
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
                // Both arrays are sized to the template's polygon count. nameList is indexed the
                // same way and must be at least that long.
                mCurTemplateSelectedPolygon = new boolean[polygon.length];
                boolean[] editedPolygons = new boolean[polygon.length];
                // mark polygons that already hold an image, shade the empty ones
                for (int i=0; i<mCurTemplateSelectedPolygon.length; i++) {
                    // A null name marks an empty slot, which is shaded on the bitmap. Filled slots
                    // are marked selected and left as drawn.
                    if (mCurPhotoGridData.nameList[i] == null) {
                        mCurTemplateSelectedPolygon[i] = false;
                        createPolygonsBitmap(photoGridBitmap, polygon, i, false, 0x80FCD05A, 0x80000000, photoGridBitmap.getWidth(), photoGridBitmap.getHeight());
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
                    // bitmap pixels while the vertices are scaled by the window size, so a match
                    // assumes the bitmap spans MAX_WINDOW_WIDTH by MAX_WINDOW_HEIGHT pixels.
                    private int checkOnTouchInBound(PointF touchPt, Polygon[] polygons)
                    {
                        int hit = -1;
                        for (int i=0; i<polygons.length; i++) {
                            float [] pointsBuf = null;
                            pointsBuf = new float[polygons[i].vertex*2];
                            for (int j=0; j<polygons[i].vertex; j++) {
                                // Vertices are stored as fractions of the grid. For example, x =
                                // 0.5 with an 800-wide window tests against 400.
                                pointsBuf[j*2] = polygons[i].points[j*2] * MAX_WINDOW_WIDTH;
                                pointsBuf[j*2+1] = polygons[i].points[j*2+1] * MAX_WINDOW_HEIGHT;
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
                        // Each pass tests the edge from vertex j to vertex i. Because j trails i,
                        // the first pass closes the polygon with the edge from the last vertex
                        // back to vertex 0.
                        for (i = 0, j = nvert-1; i < nvert; j = i++) {
                            // The half-open test counts an edge only when it straddles testy. This
                            // skips horizontal edges, so the division below never divides by zero.
                            // A point lying exactly on an edge may land on either side.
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
                        // Inverting the view's image matrix maps the touch from view coordinates
                        // into bitmap coordinates, undoing any fit scaling. If the matrix can't be
                        // inverted, the previous inverse stays in place.
                        view.getImageMatrix().invert(inverse);
                        float[] point = {event.getX(), event.getY()};
                        inverse.mapPoints(point);
                        Log.v("onTouch","touchPt (" + point[0] + ", " + point[1] + ")");
                        Log.v("onEvent","eventPt (" + event.getX() + ", " + event.getY() + ")");
                        // Masking strips the pointer-index bits so a multi-touch down still
                        // compares equal. Only ACTION_DOWN is handled. Returning false on a miss
                        // means the rest of that gesture is not delivered here.
                        switch (event.getAction()& MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                int hit = checkOnTouchInBound(new PointF(point[0], point[1]), polygonsToDetermines);
                                if (hit != -1) {
                                    // The slot is recorded before the dialog or picker opens. The
                                    // dialog callbacks read mCurTemplatePolygon when clicked, not
                                    // the value captured at touch time.
                                    mCurTemplatePolygon = hit;
                                    Log.v("Polygon", ""+hit);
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
                                                        // This is the same template as polygonsToDetermines,
                                                        // since mCurTemplate was set from templateIndex when
                                                        // the window opened.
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
                    // This fires on every state change, checking or unchecking, so any tap closes
                    // the window.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        destroyPhotoGridWindow();
                    }
                });
                confirmButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // check if there's any image in it
                        int blankCount = 0;
                        for (int i=0; i<templates.get(mCurTemplate).polygons.length; i++) {
                            if (mCurTemplateSelectedPolygon[i] == false) {
                                createPolygonsBitmap(photoGridBitmap, templates.get(mCurTemplate).polygons, i, false, 0x80FCD05A, 0, MAX_WINDOW_WIDTH, MAX_WINDOW_HEIGHT);
                                blankCount++;
                            }
                        }
                        // if nothing received, show a toast message here
                        if (blankCount == templates.get(mCurTemplate).polygons.length) {
                            Toast.makeText(buttonView.getContext(), "It's an empty grid!", Toast.LENGTH_LONG).show();
                        } else {
                            lastExportedFilename = new String(mCurPhotoGridData.gridName);
                            // Save this picture to storage
                            try {
                                // This overwrites the file at gridName. If writing throws,
                                // storePhotoGridData and the media scan are skipped, but the image
                                // list and project are still updated below.
                                FileOutputStream out = new FileOutputStream(lastExportedFilename);
                                photoGridBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                                storePhotoGridData(lastExportedFilename);
                                // Scanning makes the new file visible to gallery apps. The
                                // callback only logs.
                                MediaScannerConnection.scanFile(buttonView.getContext(), new String[]{lastExportedFilename}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                                Log.i("ExternalStorage", "-> uri=" + uri);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CustomImageViewList newHandle = updateImageViewList(photoGridBitmap, photoGridImageHandleFinal, false);
                            if (newHandle != null) {
                                newHandle.mHandleImageView.setPhotoGridImage(true);
                            }
                            storeProject(false);
                            // The bitmap has been handed to updateImageViewList. The field is
                            // cleared before the window is torn down.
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
        // Touch handling for the rest of the screen is re-enabled once the overlay is gone.
        setAllOnTouchEventEnableExclude(null, true, false);
    }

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
                // The picker writes tempBackgroundColor live, and confirming commits it.
                backgroundColor = tempBackgroundColor;
                destroySetBackgroundColorScreen();
            }
        });
        Button discardBkgColorButton = (Button)findViewById(R.id.discardBackgroundColorButton);
        discardBkgColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Discarding reverts the pending color and the preview to the committed value.
                tempBackgroundColor = backgroundColor;
                setBackgroundColor(tempBackgroundColor);
                destroySetBackgroundColorScreen();
            }
        });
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

    private void destroyAddTextScreen()
    {
        // let soft keyboard fade out
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the field's window token before the layout is removed. A
        // detached view has no window token.
        imm.hideSoftInputFromWindow(addTextEditText.getWindowToken(), 0);
        // animation
        switchOut(addTextLayout);
        // remove add text window
        FrameLayout mainLayout = (FrameLayout)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(addTextLayout);
        addTextLayout = null;
        setAllOnTouchEventEnableExclude(null, true, false);
    }
}
