package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

    /**
     * checkIsPhotoGrid and scanPhotoGridData look here for "<name>.xml" to tell whether a per-grid
     * preferences file exists.
     */
    private static final String SHARED_PREF_PATH = new String("/data/data/zenterio.project.gallery/shared_prefs/");

    private MyBitmap myBitmap;

    private ArrayList<Template> templates = new ArrayList<Template>();
    private String[] templateNames = null;
    private int mCurTemplate = 0;

    /**
     * Points hold x,y pairs, so the array length is vertex * 2.
     */
    class Polygon {
        int vertex;
        float[] points = null;
        boolean bSelected = false;

        /**
         * Deep copy of the points, so later edits to either polygon do not affect the other.
         * bSelected is not copied, and the source must hold at least vertex * 2 values.
         */
        public void copy(Polygon polygon) {
            vertex = polygon.vertex;
            points = new float[vertex * 2];
            for(int i = 0; i < vertex * 2; ++i) {
                points[i] = polygon.points[i];
            }
        }
    }

    class Template {
        Polygon[] polygons = null;
        String name = null;
    }

    /**
     * nameList has one entry per polygon of the template at templateIndex.
     */
    class PhotoGridData {
        String[] nameList = null;
        String gridName = null;
        int templateIndex = -1;
    }

    private PhotoGridData mCurPhotoGridData = null;

    private SlideFrameLayout photoGridTemplateSelectFrameLayout = null;

    private FrameLayout freeDrawLayout = null;

    private ImageView freeDrawLayer = null;

    int MAX_WINDOW_WIDTH = 0;
    int MAX_WINDOW_HEIGHT = 0;

    private String albumPathString = null;

    private void destroyFreeDrawWindow() {
        if(freeDrawLayout!=null) {
            final FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
            final FreeDrawView freeDrawView = (FreeDrawView) findViewById(R.id.freeDrawView);

            // Unsaved changes ask for confirmation first; the negative button leaves the free-draw
            // window open.
            if(freeDrawView.getChangedFlag()) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.string_dialog_destroyFreeDrawWindow))
                        .setPositiveButton(getString(R.string.string_dialog_confirmString), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same teardown as the unchanged path: remove the window, clear
                                // the reference, restore touch handling and show freeDrawLayer
                                // again.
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

    private void createPhotoGridSelectionWindow() {
        FrameLayout mainLayout = (FrameLayout)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        LayoutInflater inflater = getLayoutInflater();
        photoGridTemplateSelectFrameLayout = (SlideFrameLayout) inflater.inflate(R.layout.photo_grid_selection_layout, null);
        mainLayout.addView(photoGridTemplateSelectFrameLayout);
        photoGridTemplateSelectFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so that views under the selection window never receive it.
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
                // convertView is not reused; each call inflates a fresh item and renders a new
                // thumbnail.
                FrameLayout projectItemFrameLayout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_item, null);
                ImageView projectFrameImageView = (ImageView) projectItemFrameLayout.findViewById(R.id.libraryImage);

                android.view.ViewGroup.LayoutParams params = projectFrameImageView.getLayoutParams();
                projectFrameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Bitmap thumbnail = myBitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                // Thumbnails fill all polygons, since selectedIndex is -1, scaled to the image
                // view's layout size.
                createPolygonsBitmap(thumbnail, templates.get(position).polygons, -1, false, 0x80FCD05A, 0xFFFFFFFF, params.width, params.height);
                projectFrameImageView.setImageBitmap(thumbnail);

                return projectItemFrameLayout;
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
        // Item positions match template indices because templateNames is built in the same order
        // as templates.
        for(int i = 0; i < templateNames.length; ++i) adapter.itemList.add(templateNames[i]);
        adapter.notifyDataSetChanged();
        selectionGridView.setAdapter(adapter);

        ImageView tmpImageView = (ImageView) ((FrameLayout) (((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_item, null))).findViewById(R.id.libraryImage);
        ViewGroup.MarginLayoutParams gridParams = (ViewGroup.MarginLayoutParams)selectionGridView.getLayoutParams();
        // Columns that fit: usable width divided by item width plus the 10 px spacing. With width
        // 1080, margins and padding 40, and items 250 wide, this gives 1040 / 260 = 4, reduced to
        // 3 below.
        int numColumn = (MAX_WINDOW_WIDTH - gridParams.leftMargin - gridParams.rightMargin - selectionGridView.getPaddingLeft() - selectionGridView.getPaddingRight()) / (tmpImageView.getLayoutParams().width + 10);
        selectionGridView.setHorizontalSpacing(10);
        // At least one column is always kept, and one is dropped whenever more than one fits.
        if(numColumn == 0) numColumn = 1;
        else if(numColumn > 1) numColumn--;
        selectionGridView.setNumColumns(numColumn);

        selectionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg2 >= 0) {
                    // mCurTemplate is set before the grid window is built, and the template is the
                    // one whose polygons are passed in.
                    mCurTemplate = arg2;
                    createPhotoGridWindow(templates.get(arg2).polygons);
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

    private boolean getViewVisibility(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // 0: not editable or no layer, 1: touch enabled and handle hidden,
    // 2: touch disabled and handle visible, 3: touch disabled and handle hidden
    private int layerEditable(SlideFrameLayoutList layer) {
        int editable = 0;
        if(layer!=null) {
            // A layer that accepts touch while its handle is visible matches no case and yields 0.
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

    private Bitmap createPolygonsBitmap(Bitmap bitmap, Polygon[] polygons, int selectedIndex, boolean bOffset, int unselectedColor, int selectedColor, int maxWidth, int maxHeight) {
        for(int i = 0, count = polygons.length; i < count; ++i) {
            float[] rectPoints = new float[polygons[i].vertex * 2];
            Path polygonPath = new Path();
            float minX = maxWidth, maxX = 0, minY = maxHeight, maxY = 0;

            for(int j = 0; j < polygons[i].vertex; ++j) {
                rectPoints[j * 2] = polygons[i].points[j * 2] * maxWidth;
                rectPoints[j * 2 + 1] = polygons[i].points[j * 2 + 1] * maxHeight;

                if(rectPoints[j * 2] < minX) minX = rectPoints[j * 2];
                if(rectPoints[j * 2] > maxX) maxX = rectPoints[j * 2];
                if(rectPoints[j * 2 + 1] < minY) minY = rectPoints[j * 2 + 1];
                if(rectPoints[j * 2 + 1] > maxY) maxY = rectPoints[j * 2 + 1];
            }

            for(int j = 0; j < polygons[i].vertex; ++j) {
                if (j == 0) {
                    // With bOffset the path is shifted so the bounding box's top-left becomes
                    // (0,0), which fits a bitmap sized to that box.
                    polygonPath.moveTo(rectPoints[j * 2] - (bOffset ? minX : 0), rectPoints[j * 2 + 1] - (bOffset ? minY : 0));
                } else {
                    polygonPath.lineTo(rectPoints[j * 2] - (bOffset ? minX : 0), rectPoints[j * 2 + 1] - (bOffset ? minY : 0));
                }
            }
            polygonPath.close();

            // A bitmap is allocated only when none is passed in, sized from the first polygon's
            // bounding box, and is reused for every later polygon.
            if(bitmap == null) {
                int width = (int) ((int) maxX - minX);
                int height = (int) ((int) maxY - minY);

                bitmap = myBitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (bitmap == null) return null;
            }
            // A new Canvas per polygon so each clip applies to that polygon alone rather than
            // adding to the previous one.
            Canvas canvas = new Canvas(bitmap);

            canvas.clipPath(polygonPath, Region.Op.INTERSECT);

            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // With selectedIndex -1 every polygon is filled with unselectedColor; otherwise only
            // the selected polygon is painted and the others are left as they are.
            if(selectedIndex!=-1) {
                if(i == selectedIndex) {
                    Paint pTouch;
                    // A colour of 0 means punch the polygon out to transparent rather than fill
                    // it.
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

    private Bitmap blitBitmapToPolygon(Bitmap src, Bitmap dst, Polygon[] polygons, int index) {
        int count = polygons.length;

        // Only an index below polygons.length draws anything; otherwise dst is returned unchanged.
        if(count > index) {
            float[] rectPoints = new float[polygons[index].vertex * 2];
            Path polygonPath = new Path();
            float minX = MAX_WINDOW_WIDTH, maxX = 0, minY = MAX_WINDOW_HEIGHT, maxY = 0;

            for(int j = 0; j < polygons[index].vertex; ++j) {
                // Template coordinates are fractions of the window, so 0.5 on a 1080-wide window
                // maps to x = 540.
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
            // SRC_OUT with colour 0 clears every dst pixel inside the clip to transparent, so
            // nothing drawn earlier shows through the new photo.
            pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            pTouch.setColor(0);
            canvas.drawRect(new Rect(0, 0, dst.getWidth(), dst.getHeight()), pTouch);

            // Copies the centred region of src that has the polygon's bounding-box size into that
            // box in dst. With a 1080x1920 window and a 540x960 box at (0,0), the source rect is
            // (270,480)-(810,1440).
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

            // Each template header line adds exactly one entry to templates, so templateNames
            // below stays index-aligned with templates.
            while ((tempString = reader.readLine()) != null) {
                String[] tmpStringArray = null;

                tmpStringArray = tempString.split(",");
                if(tmpStringArray.length > 0) {
                    Template template = new Template();
                    template.name = new String(tmpStringArray[0]);
                    int polygonCount = Integer.valueOf(tmpStringArray[1]);
                    Polygon[] template_points = new Polygon[polygonCount];
                    for(int i = 0; i < polygonCount; ++i) {
                        tempString = reader.readLine();
                        // If the file ends early, the remaining polygon slots stay null.
                        if(tempString!=null) {
                            tmpStringArray = tempString.split(",");
                            int vertex = Integer.valueOf(tmpStringArray[0]);
                            int index = 1;
                            template_points[i] = new Polygon();
                            template_points[i].vertex = Integer.valueOf(vertex);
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

    private void scanPhotoGridData() {
        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        // Keeps only entries whose image file still exists in the album directory.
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
                    
                    // Deletes the grid's own preferences file, whose name is the image's file
                    // name.
                    File photoGridDataFile = new File(SHARED_PREF_PATH + photoGridDataName + ".xml");
                    photoGridDataFile.delete();

                    editor.remove("photo_grid_" + i);
                } else {
                    photoGridList.add(photoGridDataName);
                }
            }
        }
        // Removals are written first, even when nothing changed.
        editor.apply();
        
        // Rewrites the surviving names as keys 0..n-1 so the list has no gaps. Example: count 3
        // with photo_grid_0 missing leaves photo_grid_0 = second and photo_grid_1 = third, with
        // count 2. photo_grid_2 keeps its old value but lies past the count and is never read.
        if(bChanged) {
            editor.putInt("photo_grid_count", photoGridList.size());
            for(int i = 0; i < photoGridList.size(); ++i) {
                editor.putString("photo_grid_" + i, photoGridList.get(i));
            }
            editor.apply();
        }
    }
    
    private void storePhotoGridData(String photoGridName) {
        File file = new File(photoGridName);
        if(file!=null&&mCurPhotoGridData.nameList!=null) {
            SharedPreferences photoGrid = getSharedPreferences(file.getName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor photoGridDataEditor = photoGrid.edit();
            // The per-grid preferences are cleared, so only the current template index and polygon
            // names remain.
            photoGridDataEditor.clear();
            photoGridDataEditor.apply();
            photoGridDataEditor.putInt("template_index", mCurTemplate);
            for(int i = 0; i < templates.get(mCurTemplate).polygons.length; ++i) {
                // Empty polygons are skipped; on load their slots come back as null.
                if(mCurPhotoGridData.nameList[i]!=null) {
                    photoGridDataEditor.putString("polygon_" + i, mCurPhotoGridData.nameList[i]);
                }
            }
            photoGridDataEditor.apply();

            SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor configEditor = config.edit();
            int count = config.getInt("photo_grid_count", 0);
            // Appends at index count without looking for an existing entry, so saving the same
            // grid twice lists it twice.
            configEditor.putString("photo_grid_" + count, file.getName());
            count++;
            configEditor.putInt("photo_grid_count", count);
            configEditor.apply();
        }
    }
    
    private boolean checkIsPhotoGrid(String fileName) {
        boolean result = false;
        File file = new File(fileName);
        if(file!=null&&file.exists()) {
            // An image counts as a photo grid only if it exists and a preferences file named after
            // it is present.
            File photoGridDataFile = new File(SHARED_PREF_PATH + file.getName() + ".xml");
            result = photoGridDataFile.exists();
        }
        
        return result;
    }
    
    /**
     * Returns null when the name is not a photo grid.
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
                // nameList always has one slot per polygon of the stored template, and slots with
                // no saved name stay null.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v("GalleryActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        
        // Configuration and project are saved every time instance state is saved.
        saveConfiguration();
        
        storeProject(false);
    }
    
    private class SlideFrameLayoutList {
        ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
        SlideFrameLayout mHandleFrameLayout= null;
        String mLabelString = null;
        int id = -1;
        boolean bSelected = false;
        boolean bViewOnly = false;
        boolean bEnableOnTouch = true;

        public SlideFrameLayoutList(String labelString) {
            // The label is copied; null leaves mLabelString null.
            if(labelString!=null) mLabelString = new String(labelString);
        }
    }

}
