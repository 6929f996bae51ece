package zenterio.project.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends Activity {
	
	/**
	 * A new text is black, size 10, with no face and no shadow.
	 */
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

	private class action {
		int type;
		float degree;
		float wScale;
		float hScale;

		/**
		 * This copies all four fields of the source.
		 */
		public action(action src) {
			this.type = src.type;
			this.degree = src.degree;
			this.wScale = src.wScale;
			this.hScale = src.hScale;
		}

		public action(int type, float degree, float wScale, float hScale) {
			this.type = type;
			this.degree = degree;
			this.wScale = wScale;
			this.hScale = hScale;
		}
	}
	
	// Colorize filter.
	private class Colorize {
		int depth;
	   	float red;
	   	float green;
	   	float blue;
	
		Colorize() {
			depth = 0;
			blue = green = red = 0;
		}

		/**
		 * With a null source, every field keeps Java's zero default.
		 */
		Colorize(Colorize s) {
			if (s != null) {
				red = s.red;
				green = s.green;
				blue = s.blue;
				depth = s.depth;
			}
		}
	}
	
	// SlideFrameLayout list.
	private class SlideFrameLayoutList {
	    SlideFrameLayout mHandleFrameLayout;
	    ArrayList<CustomImageViewList> mImageViewList;
	    String mLabelString;
	    int id;
	    boolean bSelected;
	    boolean bViewOnly;
	    boolean bEnableOnTouch;

		/**
		 * The label is copied, a null label stays null, and id stays -1 until assigned.
		 */
		public SlideFrameLayoutList(String label) {
	    	mImageViewList = new ArrayList<CustomImageViewList>();
	    	mLabelString = null;
	    	id = -1;
	    	bSelected = false;
	    	bViewOnly = false;
	     	bEnableOnTouch = true;

	     	if (label != null)
	     		mLabelString = new String(label);
		}
	}

	private boolean mOrientationChanged = false;
	
	private SlideFrameLayout projectFrameLayout = null;

	private int tintDegree = 0;	
	private int backgroundColor = 0xffffffff;
	private int tempBackgroundColor = 0xffffffff;
	private boolean mAdvancedMode = false;
	private int freeDrawStrokeColor = 0xff000000;
	private int freeDrawStrokeSize = 8;
	private boolean freeDrawExist = false;
	private ImageView freeDrawLayer = null;
	private boolean mProjectOrientation = false; // true is landscape
	private String mCurProject = null;
	private boolean mHelp = true;
	private GenericMenuListView.ViewAdapter menuListViewAdapter = null;
	/**
	 * Layer rows start right after the layer header row.
	 */
	int LAYER_ID_START_INDEX = MENU_LAYER_HEADER + 1;
	int MAX_WINDOW_WIDTH = 0;
	private boolean mProjectSelect = true; // true is project selection
	private ProjectGridViewAdapter projectGridViewAdapter = null;
	private GridView projectGridView = null;
	protected File thumbnailPath;

	// SlideFrameLayout list.
	ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>();

	private void loadProjectFromLibrary () {
		int layer_num;
		// Each project keeps its settings in a preferences file named after the project, and mode
		// 0 is private.
		SharedPreferences project = getSharedPreferences(mCurProject, 0);
		layer_num = project.getInt("layer_num", 0);
		int active = project.getInt("active", 0);
		backgroundColor = project.getInt("bkgColor", 0xffffffff);
		tempBackgroundColor = backgroundColor;
		setBackgroundColor(tempBackgroundColor);
		freeDrawStrokeColor = project.getInt("freeDraw_strokeColor", 0xff000000);
		freeDrawStrokeSize = project.getInt("freeDraw_strokeSize", 8);
		freeDrawExist = project.getBoolean("freeDraw_exist", false);
		for (int i = 0; i < layer_num; i++) {
            SlideFrameLayoutList layer = newLayer(project.getString("layer_"+ i, "L" + (i + 1)));
   			// Outside advanced mode the stored enable and invisible flags are ignored, and every
   			// layer is touchable and visible.
   			if (mAdvancedMode) {
   				layer.bEnableOnTouch = project.getBoolean("layer_" + i + "_enable", true);
   				if (project.getBoolean("layer_" + i + "_invisible", false)) {
   					layer.mHandleFrameLayout.setVisibility(View.INVISIBLE);
   				}
   			} else {
   				layer.bEnableOnTouch = true;
   				layer.mHandleFrameLayout.setVisibility(View.VISIBLE);
   			}

   			// This finds the new layer's position in mLayerList by reference, so the matching menu
   			// row can be updated.
   			for (int j = 0; j < mLayerList.size(); j++) {
   				if (mLayerList.get(j) == layer) {
   					if (mAdvancedMode) {
   						// The menu lists layers in reverse order, so layer j sits at row size - j
   						// - 1 after the header rows. With 3 layers, j = 0 maps to
   						// LAYER_ID_START_INDEX + 2.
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
				// The -1 default marks a missing key. Only x is checked, and a missing position
				// becomes null.
				if (center.x == -1) {
					center = null;
				}
				RectF clipRegion = new RectF(project.getFloat("layer_" + i + "_image_" + j + "_clipL", -1), project.getFloat("layer_" + i + "_image_" + j + "_clipT", -1),
											project.getFloat("layer_" + i + "_image_" + j + "_clipR", -1), project.getFloat("layer_" + i + "_image_" + j + "_clipB", -1));
				// As with the position, a missing left edge means no clip region.
				if (clipRegion.left == -1) {
					clipRegion = null;
				}
				int alpha = project.getInt("layer_" + i + "_image_" + j + "_alpha", 0xff);
				String name = project.getString("layer_" + i + "_image_" + j + "_name", null);
				String text = project.getString("layer_" + i + "_image_" + j + "_text", null);
				String face = project.getString("layer_" + i + "_image_" + j + "_tface", "/system/fonts/DroidSans.ttf");
				customText cText = null;
				if (text != null) {
					cText = new customText();
					cText.text = new String(text);
					cText.face = new String(face);
					cText.facePos = project.getInt("layer_" + i + "_image_" + j + "_tfacePos", 0);
					// A loaded text defaults to white, while a new customText defaults to black.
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
				// This local hides the field of the same name, so the field is not changed while
				// loading.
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
					// Eight values are read, _isp_0 to _isp_7, and a missing key reads as 0.
					for (int k = 0; k < 8; k++) {
						scaledPoints[k] = project.getFloat("layer_" + i + "_image_" + j + "_isp_" + k , 0);
					}
					image = newImageView(name, resId, cText, center, 0, 1, 1, alpha, new ImageEffects(clipRegion, bHFlip, bVFlip, true, scaledPoints, brightness, bInvertColor, bStretch, bCartoonify, colorize, bRoundCorner, bBlur, bEngrave, b3d, bEmboss, smooth, sharpen, colorBoostChannel, colorBoostPercentage, tintDegree, bShadow));
				} else {
					image = newImageView(name, resId, cText, center, 0, 1, 1, alpha, new ImageEffects(clipRegion, bHFlip, bVFlip, false, null, brightness, bInvertColor, bStretch, bCartoonify, colorize, bRoundCorner, bBlur, bEngrave, b3d, bEmboss, smooth, sharpen, colorBoostChannel, colorBoostPercentage, tintDegree, bShadow));
				}
				// A failed image stops loading the rest of this layer's images, along with their
				// transforms, but later layers still load.
				if (image == null) break;
				image.mHandleImageView.setImageFloat(false);
				addImageToLayer(image, layer);
				int transform_num = project.getInt("layer_" + i + "_image_" + j + "_tcount", 0);
				// Transforms are replayed in stored order, k = 0 to tcount - 1, so the matrix and
				// the history receive the same sequence.
				for (int k = 0; k < transform_num; k++) {
					int type = project.getInt("layer_" + i + "_image_" + j + "_ttype_" + k, 0); // type of transform
					float degree = 0;
					float wscale = 1;
					float hscale = 1;
					// Only type 3 and type 2 change the matrix. Any other type still adds a
					// history entry with degree 0 and scale 1.
					switch(type) {
						case 3: // rotate
							degree = (float) project.getFloat("layer_" + i + "_image_" + j + "_degree_" + k, 0);
							image.mHandleImageView.updateMatrix(type, degree, 1, 1, 0xff);
							break;
						case 2: // zoom
							wscale = (float) project.getFloat("layer_" + i + "_image_" + j + "_wscale_" + k, 1);
							hscale = (float) project.getFloat("layer_" + i + "_image_" + j + "_hscale_" + k, 1);
							image.mHandleImageView.updateMatrix(type, 0, wscale, hscale, 0xff);
							break;
						default:
							break;
					}
					// Add an entry into an action list.
					action action = new action(type, degree, wscale, hscale);
					// Every stored transform gets an entry, so history ends with tcount items for
					// this image.
					image.history.add(action);
				}
			} // End of img_num
			// Set layer clickable.
			setLayerOnTouchEventEnable(layer, layer.bEnableOnTouch);
		}
		// The active layer is set only after all layers exist, so the stored index can resolve.
		setActiveLayerByLayerIndex(active);
	
		if (freeDrawExist) {
			Bitmap bitmap = BitmapFactory.decodeFile(new String(thumbnailPath + "/" + mCurProject + "_freeDraw.png"));
			if (bitmap != null) {
				// Decoded bitmaps are immutable, so a mutable ARGB_8888 copy is set to allow
				// drawing on it.
				freeDrawLayer.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
			} else {
				freeDrawLayer.setImageDrawable(null);
				// A missing or unreadable free-draw file clears the flag, so the project then
				// counts as having no free drawing.
				freeDrawExist = false;
			}
		} else {
			freeDrawLayer.setImageDrawable(null);
		}
		
		freeDrawLayer.setVisibility(View.VISIBLE);
		boolean newOrientation = project.getBoolean("landscape", false);
		// An orientation is requested only when it differs from the current one, because the
		// request can recreate the activity. mOrientationChanged records that it happened.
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


	private void selectProject() {
		if (mCurProject != null) {
			// The open project is saved before the list is shown.
			storeProject(true);
		}

		ImageView view = (ImageView) findViewById(R.id.projectBackground);
		// If the background cannot be set, an error dialog is shown and the project list is not
		// opened.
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
		// Only the frame's size is decoded, and outWidth stays -1 if decoding fails.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), R.drawable.project_frame, options);
		if (options.outWidth != -1) {
			/* Set the grid view according to the width. */
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) projectGridView.getLayoutParams();
			// Columns are the usable width divided by the frame width, minus one when more than
			// one fits. For example, (720 - 10 - 10 - 0 - 0) / 150 = 4, which gives 3 columns. A
			// result of 0 becomes 1.
			int numColumn = (MAX_WINDOW_WIDTH - marginParams.leftMargin - marginParams.rightMargin 
					- projectGridView.getPaddingLeft() - projectGridView.getPaddingRight()) / options.outWidth;
			if (numColumn == 0)
				numColumn = 1;
			else if (numColumn > 1)
				numColumn --;
			projectGridView.setNumColumns(numColumn);
		}

		SharedPreferences project = getSharedPreferences("library", 0);
		int projectNum = project.getInt("project_num", 0);
		if (projectNum != 0) {
			// This consumes every touch so it does not reach the views underneath the project
			// list.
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
				String projectName = project.getString("project_" + i + "_name", null);
				if (projectName != null) {
					ProjectGridViewAdapter.Item item = projectGridViewAdapter.new Item();
					item.name = projectName;
					String thumbnailName = project.getString("project_" + i + "_name", null);
					if (thumbnailName != null) {
						// The thumbnail path is <thumbnailPath>/<name>.jpg.
						item.thumbnail = new String(thumbnailPath + "/" + thumbnailName + ".jpg");
					}
					projectGridViewAdapter.addItem(item);
				}
			}
			// The "New Project" entry is always added last.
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

	private void newProject() {
		SharedPreferences project = getSharedPreferences("library", 0);
		/* Name the project after the current date and time. */
		Date nowDateTime = new Date();
		String projectName = new String();
		int projectNum = project.getInt("project_num", 0);
		// getYear counts from 1900 and getMonth from 0, hence the offsets. Two projects created in
		// the same second get the same name.
		projectName += String.format("%04d%02d%02d_%02d%02d%02d", nowDateTime.getYear() + 1900, nowDateTime.getMonth() + 1, 
									nowDateTime.getDate(), nowDateTime.getHours(), nowDateTime.getMinutes(), nowDateTime.getSeconds());
		mCurProject = new String(projectName);
		SharedPreferences.Editor editor = project.edit();
		// Names live at indexes 0 to project_num - 1, so the new one goes at the old count.
		editor.putInt("project_num", projectNum + 1);
		editor.putString("project_" + projectNum + "_name", mCurProject);
		editor.putBoolean("landscape", mProjectOrientation);
		// apply writes in the background without reporting failure.
		editor.apply();
	}

	private void storeProject(boolean bAsync) {
		storeProjectToLibrary();
	}
}
