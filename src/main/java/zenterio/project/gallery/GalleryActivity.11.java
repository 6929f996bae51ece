package zenterio.project.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends Activity {
	
	    /**
	     * nameList holds one entry per template polygon, null until that cell has an image.
	     * templateIndex is -1 until set.
	     */
	    class PhotoGridData {
	    	String[] nameList = null;
	    	String gridName = null;
	    	int templateIndex = -1;
	    }
	    
	    /**
	     * points holds x,y pairs, vertex of them, as fractions of the window size.
	     */
	    class Polygon {
	        int vertex;
	        float[] points = null;
	        boolean bSelected = false;
	        
	        /**
	         * Makes a deep copy of the point array. pPoly.points must hold at least vertex*2
	         * values. bSelected is not copied.
	         */
	        public void copy(Polygon pPoly)
	    	{
	    		vertex = pPoly.vertex;
	    		points = new float[vertex*2];
	    		for( int i = 0 ; i < vertex*2 ; i++ ) {
	    			points[i] = pPoly.points[i];
	    		}
	    	}
	    };
	    

	    class Template {
	    	Polygon[] polygons = null;
	    	String name = null;
	    };
	    
	    private MyBitmap myBitmap;
	    
	    private String MARKET_PRO_URL = null;
	    private String MARKET_URL = null;
	    private boolean mFreeBuild = true;
	    private boolean mRated = false;
	    private boolean mShowNotification = true;
	    
	    private ArrayList<Template> templates = new ArrayList<Template>();
	    private int mCurTemplate = 0;
	    private int mCurTemplatePolygon = 0;
	    private boolean[] mCurTemplateSelectedPolygon = null;
	    private PhotoGridData mCurPhotoGridData = null;	    
	    
	    private RelativeLayout photoGridRelativeLayout = null;	    	
	    	    
	    private ScrollView notificationScrollView = null;	    
	    
	    private ScrollView rateUsLayout = null;
	    
	    // FreeDraw attributes and actions 
	    private FrameLayout freeDrawLayout = null;
	    private int freeDrawStrokeColor = 0xFF000000;
	    private int freeDrawStrokeSize = 8;
	    private boolean freeDrawExist = false;
	    private ImageView freeDrawLayer = null;
	    
	    private String mCurProject = null;
	   
	    // photo-grid attributes and actions
	    private int MENU_ADD_PHOTO_GRID = 14;
	    int MAX_WINDOW_WIDTH = 0;
	    int MAX_WINDOW_HEIGHT = 0;
	    private Bitmap photoGridBitmap = null;
	    private String albumPathString = null;	    	    

	    protected File thumbnailPath;
	    
	    protected String lastExportedFilename;
	   
	    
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
	    	
	    	// Returning true consumes every touch so views beneath the overlay never receive it.
	    	photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
	    		public boolean onTouch(View v, MotionEvent event) {
	    			return true;
	    		}
	    	});
	    	// The bitmap is created once and reused by later grid windows.
	    	if( photoGridBitmap == null )
	    		photoGridBitmap = myBitmap.createBitmap(
	    					MAX_WINDOW_WIDTH, MAX_WINDOW_HEIGHT, 
	    					Bitmap.Config.ARGB_8888);
	    	// Listeners, the image and switchIn are set up only when a bitmap exists; otherwise
	    	// the overlay stays added with just the touch-swallowing listener.
	    	if( photoGridBitmap != null ) {
	    		
	    		// Colour 0 is fully transparent, clearing whatever the previous grid window drew.
	    		photoGridBitmap.eraseColor( 0 );
	    	
	    		
	    		// An alpha byte of 0x80 makes both colours about half transparent (128 of 255).
	    		int inactiveColor = 0x80FCD05A;
	    		int activeColor = 0x80000000;
	    		
	    		// Index -1 means no polygon is drawn as selected.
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
	    		photoGridImageView.setOnTouchListener( new View.OnTouchListener()
	    		{
	    			private Matrix inverse = new Matrix();
	    			
	    			private int checkOnTouchInBound(PointF touchPt, Polygon[] polygons ) {

	    				int index = -1;

	    				// Polygons are tested in array order and the first hit wins, so where
	    				// polygons overlap the earlier one takes the touch. Returns -1 when none
	    				// contains the point.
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
                       
	    				// j trails i by one vertex and starts at the last one, so every edge (j,
	    				// i) is tested, including the closing edge from the last vertex back to
	    				// the first. Each edge the rightward ray from the test point crosses flips
	    				// c, and an odd number of crossings means inside.
	    				for (i = 0, j = nvert-1; i < nvert; j = i++) 
	    				{
                   // The division runs only after the first test shows the two y values lie on
                   // opposite sides of testy, so the edge is never horizontal there and the
                   // divisor is never zero.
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
	    				// ACTION_MASK strips the pointer index bits so the action can be compared
	    				// with the plain constants.
	    				switch (event.getAction() & MotionEvent.ACTION_MASK)
	    				{
	    					// If no polygon is hit, control falls through to default and the event
	    					// is reported as not handled.
	    					case MotionEvent.ACTION_DOWN:
	    					{
	    						// find the polygon under the touch point
	    						int index = checkOnTouchInBound(new PointF(touchedPt[0], touchedPt[1]), polygonsToDetermines);
	    						if( index != -1 ) {
	    							// The dialog callbacks read mCurTemplatePolygon when clicked,
	    							// so it must be set before the dialog or picker is shown.
	    							mCurTemplatePolygon = index;	    							
	    							
	    							Log.v("Polygon", ""+index);
	    							// A null entry means that cell has no image yet, so the picker
	    							// opens at once; otherwise the user chooses between replacing
	    							// and editing.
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
    		
	    	// onCheckedChanged fires on both check and uncheck, so any tap closes the window.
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
	    			
	    			// This relies on the polygons passed to createPhotoGridWindow being those of
	    			// templates.get(mCurTemplate), since mCurTemplateSelectedPolygon was sized
	    			// from them. Each unselected cell is redrawn with a transparent active colour
	    			// to clear its overlay before export.
	    			for(int i = 0; i<templates.get(mCurTemplate).polygons.length; i++){	    					
	    					if(!mCurTemplateSelectedPolygon[i]){
	    						count++;
	    						createPolygonsBitmap(photoGridBitmap,
	    								templates.get(mCurTemplate).polygons,
	    								i,
	    								false,
	    								0x80FCD05A,
	    								0x00000000,
	    								MAX_WINDOW_WIDTH,
	    								MAX_WINDOW_HEIGHT);							
	    					}		
	    			}
	    			// All cells unselected means nothing to save. A template with zero polygons
	    			// also lands here, since 0 equals 0.
	    			if(count == templates.get(mCurTemplate).polygons.length){
	    				Toast.makeText(buttonView.getContext(), "It's an empty grid!", Toast.LENGTH_LONG).show();
	    				return;
	    				
	    			}else {
		    			
		    			Date nowDateTime = new Date();
		        		String filename = new String();
		        		// Date counts years from 1900 and months from 0, hence the offsets. The
		        		// name has one-second resolution, so two saves in the same second write to
		        		// the same file.
		        		filename += String.format( "/%04d%02d%02d_%02d%02d%02d.png", 
		        									nowDateTime.getYear()+1900, 
		        									nowDateTime.getMonth()+1,
		        									nowDateTime.getDate(),
		        									nowDateTime.getHours(),
		        									nowDateTime.getMinutes(),
		        									nowDateTime.getSeconds() );		    				
		        		
		        		lastExportedFilename = new String( albumPathString + filename );
		        		
		        		// Any failure while writing is only printed; the steps after the try block
		        		// still run with lastExportedFilename.
		        		try{
	            			FileOutputStream fos = new FileOutputStream( lastExportedFilename );
	            	
	            			
	            			photoGridBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	            			fos.flush();
	            			fos.close();
	            			
	            			// store the photo grid data
	            			storePhotoGridData( lastExportedFilename );
	            			
	            			
	            			
	            			Toast.makeText(buttonView.getContext(), 
		            				new StringBuilder( getString( R.string.string_message_savePhotoGrid ) )
		            							.append( lastExportedFilename ).toString(), 
									Toast.LENGTH_LONG).show();
		            		
		            		
		            		// Scanning makes the new PNG visible to the media store; the callback
		            		// only logs.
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
		            		}
		            		
						// The exported grid is placed at the window centre with no rotation, unit
						// scale and full opacity (alpha 0xFF).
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
							
							// The image is added to a fresh layer and the project stored before
							// the grid window is torn down.
							SlideFrameLayoutList newviewGroup = newLayer( null );
							addImageToLayer(newImage, newviewGroup);
							storeProject(false);
							destroyPhotoGridWindow();
							
							
	    			}

	    		}
	    	});
	     
	    	if( photoGridBitmap != null )
	    		photoGridImageView.setImageBitmap( photoGridBitmap );
	    	switchIn( (View)photoGridRelativeLayout );
	    	setAllOnTouchEventEnableExclude( null, false, true );
	    	
	    	photoGridRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
	    		 
	    		        public boolean onTouch(View v, MotionEvent event) {
	    		                return true;
	    		        }
	    	});
		}
		
	}
	    
	/**
	 * Reverses createPhotoGridWindow: slide out, detach, drop the reference, then re-enable the
	 * touch handling that was disabled on open.
	 */
	private void destroyPhotoGridWindow() {
		switchOut( (View)photoGridRelativeLayout );
		FrameLayout mainLayout = 
			(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		mainLayout.removeView( photoGridRelativeLayout );
		photoGridRelativeLayout = null;
		setAllOnTouchEventEnableExclude( null, true, false );
	}
	    
	    
	    private void createNotificationWindow() {
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    		    	
	    	// inflate the notification layout
	    	notificationScrollView = (ScrollView) getLayoutInflater()
	    										.inflate( R.layout.notification, null);

	    	mainLayout.addView( notificationScrollView );
	    	
	    	// The free build links to the pro listing. Other builds hide that row.
	    	if (mFreeBuild) {
		    	LinearLayout gotoMarketLayout = (LinearLayout)findViewById( R.id.gotoMarket );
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
	    		LinearLayout gotoMarketLayout = (LinearLayout)findViewById( R.id.gotoMarket );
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
	    			// Clearing mShowNotification keeps the choice in this field; nothing shown
	    			// here stores it.
	    			mShowNotification = false;
	    			destroyNotificationWindow();
	    		}
	    	});
	    	
	    	
	    	switchIn( (View)notificationScrollView );
			setAllOnTouchEventEnableExclude( null, false, true );

	   }
	   
	   private void destroyNotificationWindow() {
			switchOut( (View)notificationScrollView );
			FrameLayout mainLayout = 
				(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			mainLayout.removeView( notificationScrollView );
			notificationScrollView = null;
			setAllOnTouchEventEnableExclude( null, true, false );
		}
	    
	   private void createRateUsWindow() {
	    	
	    	// first create a layout in the hierarchy
	    	FrameLayout mainLayout = (FrameLayout) ((ViewGroup) this
	    			.findViewById(android.R.id.content)).getChildAt(0);
	    		    	
	    	// inflate the rate_us layout
	    	rateUsLayout = (ScrollView) getLayoutInflater()
	    										.inflate( R.layout.rate_us, null);

	    	mainLayout.addView( rateUsLayout );
	    		    	
	    	
	    	// setup done buttons
	    	Button dismissButton;
	    	dismissButton = (Button)findViewById( R.id.nowButton );
	    	dismissButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			// mRated is set before leaving for the market page.
	    			mRated = true;
	    			destroyRateUsWindow();
    				Intent goToMarket = new Intent( Intent.ACTION_VIEW, 
    												Uri.parse( MARKET_URL  ) );
    				startActivity( Intent.createChooser( goToMarket, 
    								getString( R.string.string_rateUs_now ) ) );
	    		}
	    	});
	    	
	    	Button neverShowButton;
	    	neverShowButton = (Button)findViewById( R.id.notNowButton );
	    	neverShowButton.setOnClickListener( new View.OnClickListener( ) {
	    		public void onClick( View v ) {
	    			mRated = false;
	    			destroyRateUsWindow();
	    		}
	    	});
	    	
	    	
	    	switchIn( (View)rateUsLayout );
	    	setAllOnTouchEventEnableExclude( null, false, true );

	   }
	   
	   private void destroyRateUsWindow() {
			switchOut( (View)rateUsLayout );
			FrameLayout mainLayout = 
				(FrameLayout) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			mainLayout.removeView( rateUsLayout );
			rateUsLayout = null;
			setAllOnTouchEventEnableExclude( null, true, false );
	   }
	   
	   
	    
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
					// An empty drawing deletes the stored PNG and clears the layer instead of
					// saving a blank image. A missing file just makes delete return false.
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
						try {
							// The same thumbnailPath/<project>_freeDraw.png path is used for load,
							// save and delete.
							String filename = new String( thumbnailPath + "/" + mCurProject + "_freeDraw.png" );
							FileOutputStream fos = new FileOutputStream( filename );
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
						} catch (Exception e ) {
							e.printStackTrace();
						}
						// Stroke colour and size are kept so the next free-draw window starts with
						// them.
						freeDrawStrokeColor = strokeColor;
						freeDrawStrokeSize = strokeSize;
						freeDrawExist = true;
						
						// The editor closes before the layer shows the new bitmap, and the project
						// is stored last.
						destroyFreeDrawWindow();
						freeDrawLayer.setImageBitmap( bitmap );
						freeDrawLayer.setVisibility( View.VISIBLE );
						storeProject( false );
					}
				}});
	    	
	    	freeDrawView.setOnDiscardChangeListener( new FreeDrawView.OnDiscardChangeListener() {
				public void discardChange() {
					// Discarding only restores the layer's visibility; the stored drawing stays as
					// it was.
					destroyFreeDrawWindow();
					freeDrawLayer.setVisibility( View.VISIBLE );
				}
			} );
	    	
	    	freeDrawView.setSize( freeDrawStrokeSize );
	    	freeDrawView.setColor( freeDrawStrokeColor );
	    		    
	    	// load from file
	    	String filename = new String( thumbnailPath + "/" + mCurProject + "_freeDraw.png" );
	    	File file = new File( filename );
	    	if ( file.exists() ) {
	    		freeDrawView.loadFromFile( filename );
	    	}
	    	
	    	// make the screen's on touch event disabled.
	    	freeDrawLayer.setVisibility( View.INVISIBLE );
	    	setAllOnTouchEventEnableExclude( null, false, true);
	    	
	    	Toast.makeText(this, getString(R.string.string_message_freeDraw), Toast.LENGTH_LONG).show();
		}
}
