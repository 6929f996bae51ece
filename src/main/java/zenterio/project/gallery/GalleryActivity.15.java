package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.util.ArrayList;

public class GalleryActivity extends Activity{
	
	private SlideFrameLayout projectFrameLayout = null;
	
    private String mCurProject = null;
	int MAX_WINDOW_WIDTH = 0;
	int MAX_WINDOW_HEIGHT = 0;
	private boolean mProjectSelect = true;
	private ProjectGridViewAdapter projectGridViewAdapter = null;


	class ScreenDimension {
		int width = MAX_WINDOW_WIDTH;
		int height = MAX_WINDOW_HEIGHT;

		public ScreenDimension() {
		}
		
		/**
		 * The initializers capture the outer size at construction. This call re-reads it, in case
		 * it changed later.
		 */
		public ScreenDimension getDimension() {
			width = MAX_WINDOW_WIDTH;
			height = MAX_WINDOW_HEIGHT;
			return this;
		}
	}

	
    class ProjectGridViewAdapter extends BaseAdapter {
        
        private ArrayList<Item> itemList = new ArrayList<Item>();;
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
			// Out-of-range positions yield null instead of throwing.
			return (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FrameLayout projectItemFrameLayout = null;
			ImageView projectPreviewImageView = null;
			ImageView projectFrameImageView = null;
			final int selectedPosition = position;
			
			// These locals are always null here, so each call inflates a new item and convertView
			// is not used.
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
			// This reads only the frame's dimensions without allocating a bitmap. outWidth stays
			// -1 if decoding fails, and the preview keeps its layout size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.project_frame, options);
			double widthScale = 0.00;
			if (options.outWidth != -1) {
				ViewGroup.LayoutParams projectPreviewImageViewLayoutParams = projectPreviewImageView.getLayoutParams();
				widthScale = 0.9;
				// For example, a 200x300 frame gives a 180x270 preview.
				projectPreviewImageViewLayoutParams.width = (int)Math.round(options.outWidth * widthScale);
				projectPreviewImageViewLayoutParams.height = (int)Math.round(options.outHeight * widthScale);
				projectPreviewImageView.setLayoutParams(projectPreviewImageViewLayoutParams);
			}
			
			try {
				// A file thumbnail takes precedence over the resource id.
				if (itemList.get(position).thumbnail != null) {
					options = new BitmapFactory.Options();
					// Decoding at 1/4 of each dimension keeps 1/16 of the pixels, so a 2048x1536
					// file becomes 512x384.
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
				return null;
			}
			catch (NullPointerException npe) {
				errorDialog(null);
				return null;
			}
			projectPreviewImageView.setOnClickListener(
					new ImageView.OnClickListener() {
						public void onClick(View v) {
							boolean bNewProject = false;
							// The last grid item is the new-project tile. Every other position p
							// maps to the key "project_p_name" in the "library" preferences.
							// bNewProject must be computed before removeAll() below, because
							// itemList is empty after that call.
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
									getSharedPreferences("library", 0);
								String projectName =
									projectMap.getString("project_" + selectedPosition + "_name", null);
								if (projectName != null) {
									// if currently has loaded project.
									if (mCurProject != null) {
										// Tapping the project that is already loaded only toggles
										// the menu. Any other project is stored and unloaded
										// first, and only then loaded.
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
							// Long clicks on the new-project tile (the last position) are ignored.
							if (selectedPosition < itemList.size()-1) {
								SharedPreferences projectMap =
									getSharedPreferences("library", 0);
								String projectName =
									projectMap.getString("project_" + selectedPosition + "_name", null);
								if (projectName != null) {
									// if currently has loaded project.
									if (mCurProject != null) {
										// The loaded project is unloaded before the confirmation
										// dialog appears, so it stays unloaded even if the
										// deletion is discarded.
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
        /**
         * Negative indexes are ignored. An index at or past the size still throws from ArrayList.
         */
        public void remove(int idx) { if (idx >= 0) { itemList.remove(idx); notifyDataSetChanged(); } }
        public void copy(Item src, Item dest) { notifyDataSetChanged(); }
        public void removeAll() { itemList.clear(); notifyDataSetChanged(); }
        
        public class Item {
        	String name;
        	int thumbnailId;
        	String thumbnail;
        }        
    }	
	
	class Polygon {
		int vertex;
		float[] points = null;
		boolean bSelected = false;

		/**
		 * Copies into a new array, so the two polygons never share points. src.points must hold at
		 * least vertex*2 floats, stored as x,y pairs; for example, 3 vertices need 6 floats.
		 */
		public void copy(Polygon src) {
			vertex = src.vertex;
			points = new float[vertex*2];
			for(int i=0; i<vertex*2; i++) {
				points[i] = src.points[i];
			}
		}
	}

	class Template {
		Polygon[] polygons = null;
		String name = null;
	}

	class customText {
		String text = null;
		int color = Color.BLACK;
		int size = 10;
		String face = null;
		int facePos = 0;
		customTextShadow shadow = null;
	}

	class customTextShadow {
		int color = Color.BLACK;
		int shadowX = 15;
		int shadowY = 15;
	}

	private class SlideFrameLayoutList {
		SlideFrameLayout mHandleFrameLayout;
		ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
		String mLabelString = null;
		int id = -1;
		boolean bSelected = false;
		boolean bViewOnly = false;
		boolean bEnableOnTouch = true;

		public SlideFrameLayoutList(String label) {
			if (label != null) {
				mLabelString = new String(label);
			}
		}
	}

	private class action {
		int type;
		float degree;
		float wScale;
		float hScale;

		public action(action init) {
			type = init.type;
			degree = init.degree;
			wScale = init.wScale;
			hScale = init.hScale;
		}
		
		public action(int type, float degree, float wScale, float hScale) {
			this.type = type;
			this.degree = degree;
			this.wScale = wScale;
			this.hScale = hScale;
		}
	}
}
