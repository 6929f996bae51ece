package zenterio.project.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

    private PointF clipCenter;
    private PointF srcClipCenter;
    private RectF  srcClipRect;

    private MyBitmap myBitmap;

    private ScreenDimension screenDimension = new ScreenDimension();

    private FrameLayout clipFrameLayout = null;
    private float srcClipScale = 1.0f;
    private float clipRegionWidth = 0.0f;
    private float clipRegionHeight = 0.0f;
    private RotateZoomMoveImageView imageToClipView = null;

    /**
     * These stay 0 until set, and every window center is computed from them.
     */
    int MAX_WINDOW_WIDTH = 0;
    int MAX_WINDOW_HEIGHT = 0;

    /**
     * One layer: its frame, its images, an optional tab label, an id that defaults to -1, and its
     * selection, view-only and touch flags.
     */
    private class SlideFrameLayoutList {

        SlideFrameLayout mHandleFrameLayout;                        // handle to allow manipulation
        ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();
        String mLabelString = null;                                 // tab label to be displayed when switching between layers
        int id = -1;                                               // layer id
        boolean bSelected = false;
        boolean bViewOnly = false;
        boolean bEnableOnTouch = true;

        public SlideFrameLayoutList(String label) {                 // constructor: keep a copy of the tab label
            if (label != null) {
                // A null label leaves mLabelString null.
                mLabelString = new String(label);
            }
        }
    }

    // edit action history
    private class action {
        /**
         * Type 2 is a zoom that uses wScale and hScale, and type 3 is a rotation that uses degree.
         * Replay ignores any other type.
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

    // text class: attributes can be changed at run time
    class customText {
        String text = null;
        int color = Color.BLACK;
        int size = 10;
        String face = null;
        int facePos = 0;                                            // position of the selected face
        customTextShadow shadow = null;
    }

    /**
     * Returns a new bitmap that holds the input over a blurred halo of its alpha outline.
     */
    public static Bitmap drawShadow(Bitmap bitmap, int leftRightThk, int bottomThk, int padTop) {
        // The OUTER blur with radius 32 keeps only the halo outside the opaque pixels. The shape
        // itself stays empty in the mask until the source is pasted back over it.
        BlurMaskFilter blurFilter = new BlurMaskFilter(32, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // offsetXY receives where the blurred mask sits relative to the source. It is negative
        // when the halo extends past the source's edges. The alpha-only mask is then copied to
        // ARGB_8888 so colour can be drawn onto it.
        Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
        Bitmap shadowImage32 = shadowImage.copy(Bitmap.Config.ARGB_8888, true);

        // pasting original bitmap at position set in extractAlpha()
        Canvas c = new Canvas(shadowImage32);
        // Negating the offset puts the source back at its own position inside the larger shadow
        // bitmap.
        c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

        return shadowImage32;
    }

    /**
     * Loads the image from a path, a resource id or text and wraps it in a new view and handle.
     * Returns null when loading fails, so callers must check the result.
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
            // Replaces the default effects set inside createNewInsertNewImageViewList. It has to
            // come after that call, or the defaults would be kept.
            handle.effects = new ImageEffects(effects);             // init effects to be same as image view
        }
        return handle;
    }

    /**
     * Variant for a bitmap that is already decoded. The handle gets resId -1 and no text, so it is
     * never wired for text editing.
     */
    private CustomImageViewList newImageView(Bitmap bitmap, String path, PointF center, float degree, float wscale, float hscale, int alpha, ImageEffects effects) {
        CustomImageViewList handle = null;

        if (bitmap != null) {
            RotateZoomMoveImageView mImg = createImageView();

            // reapply effects if required
            if (effects != null && (effects.brightness != 0.0f || effects.bInvertColor || effects.bStretch || effects.bCartoonify || effects.colorFilter != null)) {
                Bitmap outBitmap = null;
                outBitmap = processImage(outBitmap, effects);
                // When processing yields nothing, no handle is created and null is returned.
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
     * Builds the handle for a new view and wires every editing callback. The callbacks look up
     * their handle from the view at event time, through getImageViewHandle.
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

                    // get current active layer
                    SlideFrameLayoutList layer = getCurrentActiveLayer();
                    // When no layer is active an unnamed one is created, so the copy always has a
                    // layer to go into.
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
                    // Touch is disabled on all views while the clip window is open. Load failure,
                    // discard and a successful confirm turn it back on with (true, false).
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

                    Log.v("onClip", "Win (" + MAX_WINDOW_WIDTH + ", " + MAX_WINDOW_HEIGHT + ")");
                    Log.v("onClip", "src bmp (" + imageBitmapToClip.getWidth() + ", " + imageBitmapToClip.getHeight() + ") center (" + srcClipCenter.x + ", " + srcClipCenter.y+ ")");
                    Log.v("onClip", "src view (" + imageToClipView.getDrawable().getIntrinsicWidth() + ", " + imageToClipView.getDrawable().getIntrinsicHeight() + ") center (" + imageToClipView.getAbsoluteCenterPoint().x + ", " + imageToClipView.getAbsoluteCenterPoint().y + ")");

                    // The on-screen area of the source bitmap at srcClipScale around
                    // srcClipCenter. A 400x300 bitmap at scale 1 centred on (240, 400) gives
                    // (40,250)-(440,550).
                    srcClipRect = new RectF(srcClipCenter.x - imageBitmapToClip.getWidth() * srcClipScale / 2, srcClipCenter.y - imageBitmapToClip.getHeight() * srcClipScale / 2, srcClipCenter.x + imageBitmapToClip.getWidth() * srcClipScale / 2, srcClipCenter.y + imageBitmapToClip.getHeight() * srcClipScale / 2);
                    Log.v("onClip", "src rect(" + srcClipRect.left + ", " + srcClipRect.top + ", " + srcClipRect.right + ", " + srcClipRect.bottom + ")");

                    final RotateZoomMoveImageView clipRegionView = (RotateZoomMoveImageView) findViewById(R.id.clipRegionView);
                    clipRegionView.setVisibility(View.VISIBLE);
                    try {
                        clipRegionView.setImageResource(R.drawable.clip_region, srcClipCenter, 0.0f, 1.0f, 1.0f, 0xFF, false, screenDimension);
                    } catch (OutOfMemoryError e) {
                        Log.d("GalleryActivity", "Fail to set image resource");
                        errorDialog(null);
                        return;
                    } catch (NullPointerException e) {
                        errorDialog(null);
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

                            // Re-read here because the frame can be moved without zooming, and the
                            // zoom listener would not see that move.
                            clipCenter.set(clipRegionView.getAbsoluteCenterPoint());

                            // compute clip region rectangle
                            RectF clipRegion = new RectF();
                            clipRegion.left = clipCenter.x - clipRegionWidth / 2;               // left
                            clipRegion.right = clipRegion.left + clipRegionWidth;               // right
                            clipRegion.top = clipCenter.y - clipRegionHeight / 2;               // top
                            clipRegion.bottom = clipRegion.top + clipRegionHeight;              // bottom

                            // compute common area between region and original bitmap
                            RectF commonRegion = new RectF(srcClipRect);

                            // intersect shrinks commonRegion to the overlap only when the two
                            // overlap. With no overlap a toast is shown and the clip window stays
                            // open.
                            if (!commonRegion.intersect(clipRegion)) {
                                Toast.makeText(vw.getContext(), getIDString(R.string.string_error_clipOutOfBoundary), Toast.LENGTH_LONG).show();
                            } else {
                                // remove area outside confirm region before saving to imageview handle
                                Rect clippedRegion = new Rect();
                                // Shifts the overlap to the source rectangle's origin and
                                // truncates to int. These offsets are in screen units and equal
                                // bitmap pixels when srcClipScale is 1. With overlap
                                // (100,300)-(300,500) and source (40,250)-(440,550), the result is
                                // (60,50)-(260,250).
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
                if (bStartStop == false) {                              // end of zoom
                    // record the zoom in the image's history
                    CustomImageViewList handle = getImageViewHandle(v);
                    if (handle != null) {                               // does view is created or existed??
                        // Zoom entries carry only the scales, which the duplicate replay reads
                        // back.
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
                final CustomImageViewList scaleImageHandle = getImageViewHandle(v);

                // freeze screen touch control while scaling
                setAllOnTouchEventEnableExclude(null, false, true);

                // set description text
                TextView description = (TextView) findViewById(R.id.clipWindowDescriptionText);
                description.setText(getIDString(R.string.string_scaleImageDescription));

                RotateZoomMoveImageView clipRegionView = (RotateZoomMoveImageView) findViewById(R.id.clipRegionView);
                // Scaling reuses the clip window, so the clip frame is hidden here.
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

                // Destination corners as x,y pairs, in the order top-left, top-right,
                // bottom-right, bottom-left. They start as the unscaled bitmap's corners, persist
                // across every move in this scale session, and are what confirm stores.
                final float[] scaledPoints = new float[8];
                scaledPoints[0] = 0; scaledPoints[1] = 0;                      // (0)-------------(1)
                scaledPoints[2] = imageBitmapToScale.getWidth(); scaledPoints[3] = 0;//   |                      |
                scaledPoints[4] = imageBitmapToScale.getWidth(); scaledPoints[5] = imageBitmapToScale.getHeight();   // (3)-------------(2)
                scaledPoints[6] = 0; scaledPoints[7] = imageBitmapToScale.getHeight();

                imageToClipView.setOnTouchListener(new View.OnTouchListener() {
                    // start = start touched point coordinates
                    PointF start = new PointF();
                    // Set on ACTION_DOWN to 1 (NW), 2 (NE), 3 (SE) or 4 (SW); it is -1 before the
                    // first touch-down.
                    int touchRegion = -1;
                    Bitmap scaledBitmap = null;

                    // Clamps to [min, max], but compares the truncated int value, so a fraction
                    // just past max is kept: 4.7 against max 4 returns 4.7.
                    private float fixing(float in, int min, int max) {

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
                                scale = FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y);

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

                                // The limits keep each corner of a dragged edge in its own half of
                                // the bitmap, 5 px from the middle, so the edge never collapses or
                                // crosses. For a height of 300, the top y stays in 0..145 and the
                                // bottom y in 155..300.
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

                                        scaledPoints[1] = fixing(scaledPoints[1], 0, minY - 5);
                                        scaledPoints[7] = fixing(scaledPoints[7], minY + 5, maxY);

                                        break;

                                    case 1:                                     // drag from top
                                        if (delta_x < 0) {                          // zoom out
                                            scaledPoints[0] += scale;
                                            scaledPoints[2] -= scale;
                                        } else {                                    // zoom in
                                            scaledPoints[0] -= scale;
                                            scaledPoints[2] += scale;
                                        }

                                        scaledPoints[0] = fixing(scaledPoints[0], 0, minX - 5);
                                        scaledPoints[2] = fixing(scaledPoints[2], minX + 5, maxX);

                                        break;

                                    case 2:                                     // drag from right
                                        if (delta_y > 0) {                          // zoom out
                                            scaledPoints[3] += scale;
                                            scaledPoints[5] -= scale;
                                        } else {                                    // zoom in
                                            scaledPoints[3] -= scale;
                                            scaledPoints[5] += scale;
                                        }

                                        scaledPoints[3] = fixing(scaledPoints[3], 0, minY - 5);
                                        scaledPoints[5] = fixing(scaledPoints[5], minY + 5, maxY);

                                        break;

                                    case 3:                                     // drag from bottom
                                        if (delta_x > 0) {                          // zoom in
                                            scaledPoints[4] += scale;
                                            scaledPoints[6] -= scale;
                                        } else {                                    // zoom out
                                            scaledPoints[4] -= scale;
                                            scaledPoints[6] += scale;
                                        }

                                        scaledPoints[6] = fixing(scaledPoints[6], 0, minX - 5);
                                        scaledPoints[4] = fixing(scaledPoints[4], minX + 5, maxX);

                                        break;

                                    default:
                                        break;
                                }

                                // Four point pairs make a perspective mapping of the bitmap's
                                // corners onto scaledPoints.
                                mtx.setPolyToPoly(src, 0, scaledPoints, 0, 4);

                                // Allocated once, on the first move, and reused by later moves.
                                if (scaledBitmap == null) {
                                    scaledBitmap = myBitmap.createBitmap(imageBitmapToScale.getWidth(), imageBitmapToScale.getHeight(), Bitmap.Config.ARGB_8888);
                                }

                                // Cleared each time because the warped image may no longer cover
                                // pixels drawn by the previous move.
                                scaledBitmap.eraseColor(0x00000000);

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

                        // The flag and the corner points are stored before the rebuild, so that
                        // updateImageViewList sees them.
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
                // Other views stop taking touches while this one rotates and are re-enabled when
                // the rotation ends.
                if (bStartStop == true) {                               // rotate starting
                    setAllOnTouchEventEnableExclude(v, false, true);
                } else {
                    setAllOnTouchEventEnableExclude(v, true, false);

                    // record the rotation in the image's history
                    CustomImageViewList handle = getImageViewHandle(v);
                    if (handle != null) {                               // does view is created or existed??
                        // Rotation entries carry only the degree; the replay passes 1.0 scales for
                        // type 3 and ignores these zeros.
                        action action = new action(3, degree, 0.0f, 0.0f);
                        handle.history.add(action);
                    }
                }
            }
        });

        // The view is bound to its handle last, after every listener is set.
        mHandle.mHandleImageView = mImg;

        return mHandle;
    }

}
