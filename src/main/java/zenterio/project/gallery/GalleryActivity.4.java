package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the editing screen: layers of image views, the library picker and the preview/export
 * overlay.
 */
public class GalleryActivity extends Activity {
	private MyBitmap myBitmap;
	private MultiDirectionSlidingDrawer mDrawer = null;
	private RelativeLayout previewRelativeLayout = null;
	private ImageView previewImageView = null;
	private CheckBox closePreivewButtonView = null;
	private CheckBox confirmPreviewButtonView = null;
	private SlideFrameLayout libraryFrameLayout = null;
	protected File thumbnailPath;
	private String mCurProject = null;
	
	DialogInterface libraryFoldersDialog = null;
	
	private int[] library_asset_speical_set = {R.drawable.assets_cartoonframe_001, R.drawable.assets_frame_03};	
	
	private String[] libraryFolders = {"Cartoon Frame", "Christmas", "Cute", 
									   "Cute Animals", "Easter", "Emoticon",
									   "Frame", "Halloween", "New Year",
									   "Stamp", "Star", "Summer"};
	
	private int MENU_FACEBOOK = 3;
	
	int MAX_WINDOW_WIDTH = 0;
	int MAX_WINDOW_HEIGHT = 0;
	private Bitmap previewBitmap = null;
	
	private String albumPathString = null;
	protected String lastExportedFilename;
	
	private boolean mLibraryFolderSelect = false;
	private boolean mLibraryImageSelect = false;
	private int mLibraryCategoryIndex = 0;

	private LibraryGridViewAdapter libraryGridViewAdapter = null;
	private GridView libraryGridView = null;

	private class SlideFrameLayoutList{
		SlideFrameLayout mHandleFrameLayout;
		ArrayList<CustomImageViewList> mImageViewList;
		
		String mLabelString;
		int id;
		boolean bSelected;
		boolean bViewOnly;
		boolean bEnableOnTouch;
		
		/**
		 * id stays -1 until assigned. A null label leaves mLabelString null. New layers start
		 * unselected, editable and touch-enabled.
		 */
		public SlideFrameLayoutList(String label){
			mImageViewList = new ArrayList<CustomImageViewList>();
			mLabelString = null;
			id = -1;
			
			bSelected = false;
			bViewOnly = false;
			bEnableOnTouch = true;
			
			if(label != null){
				mLabelString = new String(label);
			}
		}
	}
	
	/**
	 * Defaults: black text at size 10 with no typeface or shadow.
	 */
	class customText{
		String text = null;
		int color = Color.BLACK;
		int size = 10;
		String face = null;
		int facePos = 0;
		customTextShadow shadow = null;
	}
	
	ArrayList<SlideFrameLayoutList> mLayerList = new ArrayList<SlideFrameLayoutList>(); 
	FrameLayout.LayoutParams defParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	private void libraryFolderSelection(Context context){
		libraryFoldersDialog = new AlertDialog.Builder(context)
		.setTitle("Select Library Gategory")
		.setItems(libraryFolders, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ImageView bgImageView = (ImageView)findViewById(R.id.libraryBackground);
					// A missing background view (NullPointerException) or no memory for the image
					// aborts before the library panel is shown.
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
					// Columns are how many item widths plus the 10 px spacing fit in the usable
					// width. With width 480, margins 10+10, padding 5+5 and item width 80, 450/90
					// = 5 columns, reduced to 4 below.
					int libraryColumnNumber = (MAX_WINDOW_WIDTH - 
													   libraryMLParams.leftMargin - 
													   libraryMLParams.rightMargin - 
													   libraryGridView.getPaddingLeft() -
													   libraryGridView.getPaddingRight()) / 
													   (img.getLayoutParams().width+10);
		
					libraryGridView.setHorizontalSpacing(10);
					
					// Never 0 columns; any count above 1 loses one column as slack for the
					// spacing.
					if(libraryColumnNumber == 0){
						libraryColumnNumber = 1;
					}else{
						if(libraryColumnNumber > 1){
							libraryColumnNumber -= 1;
						}
					}
					
					libraryGridView.setNumColumns(libraryColumnNumber);
					// Consumes every touch so views under the library panel receive none while it
					// is open.
					libraryFrameLayout.setOnTouchListener(new View.OnTouchListener() {					
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					int 	library_number = 0;
					boolean bSpecialSet = false;
					if(which == (library_asset_group_ids.length - 1)){
						// the last group ends at this drawable resource id
						library_number = 2130838055 - library_asset_group_ids[which];
					}else{
						library_number = library_asset_group_ids[which+1] - library_asset_group_ids[which];
					}					
					
					// A special set holds pairs of drawables, so only half the ids count as items.
					// A group of 10 ids gives 5 items whose thumbnails are B+1, B+3, …, B+9.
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
		
		// show() returns before the user picks a group, so these run first. The click handler sets
		// mLibraryImageSelect to true later.
		mLibraryImageSelect = false;
		mLibraryFolderSelect = true;
	}
	
	private void menuHideShowToggle(){
		mDrawer.animateToggle();
	}
	
	/**
	 * Mode 0 exports to the album, mode 1 saves under the project name and opens a share chooser,
	 * and mode 2 only previews with the confirm button hidden.
	 */
	private void showPreviewWindow(Bitmap preview, final int mode){
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		previewRelativeLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.preview_layout, null);			
		mainLayout.addView(previewRelativeLayout);

		// These lookups work only after the inflated layout has been added to the window. Before
		// addView they would return null.
		previewImageView = (ImageView)findViewById(R.id.previewImageView);
		closePreivewButtonView = (CheckBox)findViewById(R.id.closePreviewButton);
		confirmPreviewButtonView = (CheckBox)findViewById(R.id.confirmPreviewButton);
		
		closePreivewButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				destroyPreviewScreen();
			}
		});
		
		if(mode == 2){
			confirmPreviewButtonView.setVisibility(View.INVISIBLE);
		}else{
			confirmPreviewButtonView.setVisibility(View.VISIBLE);
		}
		
	    final int selectedMode = mode;
		confirmPreviewButtonView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(confirmPreviewButtonView.getWindowToken(), 0);
					
					Date nowDateTime = new Date();
					
					if(selectedMode == 1){
						lastExportedFilename = new String(thumbnailPath + "/" + mCurProject + ".jpg");
					}else{
						String filename = new String();
						// Gives names like /yyyyMMdd_HHmmss.jpg. getYear() counts from 1900 and
						// getMonth() is zero-based, hence the offsets. Two saves in the same
						// second get the same name.
						filename += String.format("/%04d%02d%02d_%02d%02d%02d.jpg",nowDateTime.getYear()+1900,
																				  nowDateTime.getMonth()+1,
																				  nowDateTime.getDate(),
																				  nowDateTime.getHours(),
																				  nowDateTime.getMinutes(),
																				  nowDateTime.getSeconds());
						lastExportedFilename = new String(albumPathString + filename);
					}
					
					try{
					FileOutputStream out = new FileOutputStream(lastExportedFilename);
					 
					 // The file is written from the previewBitmap field, not from the preview
					 // argument, so that field must be set before confirming.
					 previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 
					 out.flush();
					 out.close();

					  // Registers the new file with the media store so gallery apps can list it.
					  MediaScannerConnection.scanFile(buttonView.getContext(), new String[] { lastExportedFilename }, null,  
							    new MediaScannerConnection.OnScanCompletedListener() {  
							      public void onScanCompleted(String path, Uri uri) {  
							        Log.i("ExternalStorage", "Scanned " + path + ":");  
							        Log.i("ExternalStorage", "-> uri=" + uri);
							      }  
							    });
					  
					  if(selectedMode == 1){
						  Intent intent = new Intent(Intent.ACTION_SEND);
						  intent.setType("image/*");
						  Uri uri = Uri.fromFile(new File(lastExportedFilename));
						  intent.putExtra(Intent.EXTRA_STREAM, uri);
						  startActivityForResult(Intent.createChooser(intent, "Share using"), MENU_FACEBOOK); 
					  }
					  
				} catch (Exception e) {
					e.printStackTrace();
				}
					
					// Runs whether or not the write succeeded.
					destroyPreviewScreen();
					
					Toast.makeText(buttonView.getContext(), 
								   getIDString(R.string.string_message_imageSavedTo) + lastExportedFilename, Toast.LENGTH_LONG).show();

			}
		});
		
		if(preview != null){
			previewImageView.setImageBitmap(preview);
		}
		
		switchIn(previewRelativeLayout);
		// Disables touch on the other views while the overlay is up. destroyPreviewScreen
		// re-enables them.
		setAllOnTouchEventEnableExclude(null, false, true);
		// Swallows touches so nothing beneath the overlay reacts.
		previewRelativeLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		TextView description = (TextView)findViewById(R.id.previewDescription);
		if(mode == 1){
			description.setText(getIDString(R.string.string_uploadFacebookString));
		}else if(mode == 0){
			description.setText(getIDString(R.string.string_exportImageString));
		}else if(mode == 2){
			description.setText(getIDString(R.string.string_layerPreviewString));
		}
	}
	
	private void destroyPreviewScreen(){
		switchOut(previewRelativeLayout);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
		mainLayout.removeView(previewRelativeLayout);
		previewRelativeLayout = null;
		setAllOnTouchEventEnableExclude(null, true, false);
	}
	
	private void removeImageView(RotateZoomMoveImageView img){
		// The break leaves only the inner loop, so the search continues through the remaining
		// layers. Removing at j and then breaking keeps the index from skipping an entry.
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
	 * Returns null when no layer holds img. Because the break exits only the inner loop, a view
	 * present in several layers yields the match in the last of them.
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
	 * MATRIX scale type lets the view position the image through its own matrix instead of fitting
	 * it.
	 */
	private RotateZoomMoveImageView createImageView(){		
		RotateZoomMoveImageView mImg = new RotateZoomMoveImageView(this);
		mImg.setLayoutParams(defParams);
		mImg.setScaleType(ImageView.ScaleType.MATRIX);
		
		return mImg;
	}
	
	/**
	 * A non-null path takes precedence over resID, and resID -1 means no resource. A non-null text
	 * ignores both and renders the text instead. Returns null at any failed step. Steps run in a
	 * fixed order: rotate, clip, perspective, flip, shadow, processImage, then round corners.
	 * clipRegion and scaledPoints therefore refer to the already rotated bitmap.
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
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		display.getRotation();
		Bitmap adjustBitmap = null;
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
			// The first pass reads only the dimensions, without allocating pixels. BitmapFactory
			// reports outWidth -1 when the data cannot be decoded.
			bitMapOptions.inJustDecodeBounds = true;
			
			if(path != null){
				myBitmap.decodeFile(path, bitMapOptions);
			}else{
				if(resID != -1){
					myBitmap.decodeResource(getResources(), resID, bitMapOptions);
				}
			}
			
			if(bitMapOptions.outWidth == -1){
				return null;
			}
			
			int imgWidth 	= bitMapOptions.outWidth;
			int imgHeight 	= bitMapOptions.outHeight;
			// Orientation stays 0 without a path or when EXIF reading fails. Only the 90 and 270
			// tags produce a rotation.
			if(orientation != 0){
				switch(orientation){
				case ExifInterface.ORIENTATION_NORMAL:
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 0;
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
			
			if(bNormalWidthHeight == false){	
				float resizeRate = (float) 0.80;
				float maxWidth = (float)MAX_WINDOW_WIDTH*resizeRate;
				// The sample size is ceil(imgWidth / (0.8 × window width)), with a minimum of 2.
				// For example, a 2000 px image in a 480 px window gives 2000/384 = 5.2, rounded to
				// 6. When only the height is too large, the width ratio is below 1 and the result
				// is forced to 2.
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
			if(angle != 0){
				mtx.postRotate(angle);
				adjustBitmap	= myBitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), mtx);
				if(adjustBitmap == null){
					return null;
				}
			}
			
			if(effects != null && effects.clipRegion != null){			
				// The output is exactly the clip rectangle's size, plus the border on each side.
				// Source coordinates are truncated to whole pixels.
				Bitmap clippedBmp = myBitmap.createBitmap((int)(frameBorderWidth*2)+(int)(effects.clipRegion.right-effects.clipRegion.left), 
														  (int)(frameBorderWidth*2)+(int)(effects.clipRegion.bottom-effects.clipRegion.top),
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
					// The old bitmap has been drawn into the new one and is released at once.
					adjustBitmap.recycle();
					adjustBitmap = clippedBmp;
				}else{
					return null;
				}
					
				clippedBmp = null;
			}else if(bAddBorder == true){
				Bitmap adoptedBmp = myBitmap.createBitmap((int)(frameBorderWidth*2)+adjustBitmap.getWidth(), 
														  (int)(frameBorderWidth*2)+adjustBitmap.getHeight(),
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
			
			if(effects != null){
				boolean bRotated = false;
				if(effects.bIrregularScaled == true){
					float[] src = new float[]{0.f, 0.f, 
							  				  adjustBitmap.getWidth(), 0.f,
							  				  adjustBitmap.getWidth(), adjustBitmap.getHeight(),
							  				  0.f, adjustBitmap.getHeight()};		
					// Maps the four bitmap corners onto scaledPoints. This replaces any rotation
					// left in mtx.
					mtx.setPolyToPoly(src, 0, effects.scaledPoints, 0, 4);
					
					bRotated = true;
				}
				
				if(bRotated != false){
					adjustBitmap = myBitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), mtx);
					if(adjustBitmap == null){
						return null;
					}
				}
			}
			
			if(effects != null && (effects.bHFlip == true || effects.bVFlip == true)){
				// The reset is required because mtx may still hold the rotation or perspective,
				// which would otherwise be applied a second time.
				mtx.reset();
				if(effects.bHFlip == true && effects.bVFlip == true){
					// Flipping both axes equals a 180° rotation.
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
			
			if(effects != null && effects.bShadow == true){
				adjustBitmap = drawShadow(adjustBitmap, 8, 8, 8);
			}
	
			if(effects != null){
				adjustBitmap = processImage(adjustBitmap, effects);		
				if(adjustBitmap == null){
					return null;
				}
			}
	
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
			    // The white rounded rectangle (radius 20 px) acts as a mask. SRC_IN keeps the
			    // image's pixels only where the mask is opaque, leaving the corners transparent.
			    canvasRoundedBmp.drawRoundRect(rectF, roundPx, roundPx, paint);
			    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			    canvasRoundedBmp.drawBitmap(adjustBitmap, 0, 0, paint);
	
			    adjustBitmap.recycle();
			    adjustBitmap = roundCornerBmp;
			}
		}
		
		return adjustBitmap;
	}	
}
