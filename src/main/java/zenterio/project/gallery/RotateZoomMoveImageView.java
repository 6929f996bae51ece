package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.util.ArrayList;

/**
 * An image placed by its own matrix: centred on mCenter, scaled by mWScale/mHScale and turned by
 * mDegree around its centre. One finger drags it, two fingers zoom and rotate it. A long press
 * floats (selects) it and a tap on a floating image opens its quick menu.
 *
 * Zoom and rotation are reported per gesture as relative values (scale factors, degrees turned),
 * which is what updateMatrix applies, so replaying the reported values one after another on an
 * image placed at scale 1 and degree 0 gives the same matrix.
 */
public class RotateZoomMoveImageView extends ImageView {

	/**
	 * Touch modes handed to ExtendOnTouchListener. ZOOM is the two-finger gesture, which also
	 * rotates unless the edit options are disabled.
	 */
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;

	/**
	 * updateMatrix types, the same numbers the activity keeps in an image's history.
	 */
	public static final int TYPE_ZOOM = 2;
	public static final int TYPE_ROTATE = 3;

	/**
	 * Effect modes sent to OnSetEffectsListener.
	 */
	public static final int EFFECT_BRIGHTNESS = 0;
	public static final int EFFECT_INVERT = 1;
	public static final int EFFECT_SHADOW = 2;
	public static final int EFFECT_STRETCH = 3;
	public static final int EFFECT_CARTOONIFY = 4;
	public static final int EFFECT_COLOR_FILTER = 5;
	public static final int EFFECT_COLOR_BOOST = 6;
	public static final int EFFECT_SMOOTHING = 7;
	public static final int EFFECT_SHARPEN = 8;
	public static final int EFFECT_ENGRAVE = 9;
	public static final int EFFECT_TINT = 10;
	public static final int EFFECT_BLUR = 11;
	public static final int EFFECT_ROUND_CORNER = 100;

	// quick menu items that are not effects
	private static final int ITEM_DUPLICATE = -1;
	private static final int ITEM_DELETE = -2;
	private static final int ITEM_FLIP_HORIZONTAL = -3;
	private static final int ITEM_FLIP_VERTICAL = -4;
	private static final int ITEM_RESTORE = -5;
	private static final int ITEM_CLIP = -6;
	private static final int ITEM_SCALE = -7;
	private static final int ITEM_EDIT_TEXT = -8;
	private static final int ITEM_EDIT_PHOTO_GRID = -9;

	/**
	 * Effect items in menu order: mode, label (all share the effect icon).
	 */
	private static final int[][] EFFECT_ITEMS = {
			{ EFFECT_BRIGHTNESS, R.string.string_quick_menu_brightness },
			{ EFFECT_INVERT, R.string.string_quick_menu_invert },
			{ EFFECT_SHADOW, R.string.string_quick_menu_shadow },
			{ EFFECT_STRETCH, R.string.string_quick_menu_stretch },
			{ EFFECT_CARTOONIFY, R.string.string_quick_menu_cartoonify },
			{ EFFECT_COLOR_FILTER, R.string.string_quick_menu_colorFilter },
			{ EFFECT_COLOR_BOOST, R.string.string_quick_menu_colorBoost },
			{ EFFECT_SMOOTHING, R.string.string_quick_menu_smoothing },
			{ EFFECT_SHARPEN, R.string.string_quick_menu_sharpen },
			{ EFFECT_ENGRAVE, R.string.string_quick_menu_engrave },
			{ EFFECT_TINT, R.string.string_quick_menu_tint },
			{ EFFECT_BLUR, R.string.string_quick_menu_blur },
			{ EFFECT_ROUND_CORNER, R.string.string_quick_menu_roundCorner } };

	/**
	 * Shortest finger distance (px) a zoom is measured against, and the smallest side (px) a zoom
	 * may shrink the image to, so that it can still be touched.
	 */
	private static final float MIN_SPAN = 20.0f;
	private static final float MIN_SIZE = 20.0f;

	public interface ExtendOnTouchListener {
		/**
		 * Asked before the view handles a touch on its image; returning false leaves the touch to
		 * the views underneath. touchPt is in view coordinates, touchPtInv the same point in the
		 * bitmap's own pixels.
		 */
		public boolean extendOnTouchListener(RotateZoomMoveImageView v, MotionEvent event, int mode, PointF touchPt, PointF touchPtInv);
	}

	public interface OnEditPhotoGridListener {
		public void onEditPhotoGridListener(RotateZoomMoveImageView v);
	}

	public interface OnEditTextListener {
		public void onEditTextListener(RotateZoomMoveImageView v);
	}

	public interface OnFloatChangedListener {
		public void onFloatChangedListener(RotateZoomMoveImageView v, boolean onFloat);
	}

	public interface OnDuplicateListener {
		public void onDuplicateListener(RotateZoomMoveImageView v);
	}

	public interface OnDeleteListener {
		public void onDeleteListener(RotateZoomMoveImageView v);
	}

	public interface OnFlipListener {
		public void onFlipListener(RotateZoomMoveImageView v, boolean bHorizontal);
	}

	public interface OnRestoreListener {
		public void onRestoreListener(RotateZoomMoveImageView v);
	}

	public interface OnClipListener {
		public void onClipListener(RotateZoomMoveImageView v);
	}

	public interface OnSetEffectsListener {
		public void onSetEffectsListener(RotateZoomMoveImageView v, int mode);
	}

	/**
	 * bStartStop is true at the start of a zoom (scales 1) and false at its end, with the factors
	 * this zoom applied.
	 */
	public interface OnZoomListener {
		public void onZoomListener(RotateZoomMoveImageView v, boolean bStartStop, float wscale, float hscale);
	}

	public interface OnScaleListener {
		public void onScaleListener(RotateZoomMoveImageView v, int scaleType);
	}

	/**
	 * bStartStop is true at the start of a rotation (degree 0) and false at its end, with the
	 * degrees this rotation turned.
	 */
	public interface OnRotateListener {
		public void onRotateListener(RotateZoomMoveImageView v, boolean bStartStop, float degree);
	}

	/**
	 * Centre of the image in view coordinates, kept up to date by every move.
	 */
	public PointF mCenter = new PointF();
	public int mAlpha = 0xFF;

	private float mDegree = 0.0f;
	private float mWScale = 1.0f;
	private float mHScale = 1.0f;
	private Matrix mMatrix = new Matrix();
	private GalleryActivity.ScreenDimension mScreenDimension = null;

	private boolean mIsText = false;
	private boolean mPhotoGridImage = false;
	private boolean mLiteEdit = false;
	private boolean mDisableEditOption = false;
	private boolean mFixed = false;
	private boolean mFloat = false;
	private boolean mEnableOnTouch = true;

	// gesture state
	private int mMode = NONE;
	private int mDragPointerId = -1;
	private PointF mDragStart = new PointF();
	private PointF mCenterStart = new PointF();
	private float mStartDist, mStartSpanX, mStartSpanY, mLastAngle;
	private float mStartWScale, mStartHScale, mStartDegree;
	private float mZoomW, mZoomH, mTurned;

	private GestureDetector mGestureDetector;
	private Paint mBorderPaint;
	QuickActionWindow mQuickMenu = null;

	private ExtendOnTouchListener mExtendOnTouchListener = null;
	private OnEditPhotoGridListener mEditPhotoGridListener = null;
	private OnEditTextListener mEditTextListener = null;
	private OnFloatChangedListener mFloatChangedListener = null;
	private OnDuplicateListener mDuplicateListener = null;
	private OnDeleteListener mDeleteListener = null;
	private OnFlipListener mFlipListener = null;
	private OnRestoreListener mRestoreListener = null;
	private OnClipListener mClipListener = null;
	private OnSetEffectsListener mEffectsListener = null;
	private OnZoomListener mZoomListener = null;
	private OnScaleListener mScaleListener = null;
	private OnRotateListener mRotateListener = null;

	public RotateZoomMoveImageView(Context context) {
		super(context);
		init(context);
	}

	public RotateZoomMoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ImageView.ScaleType.MATRIX);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3.0f);
		mBorderPaint.setColor(0xFFFCD05A);
		mBorderPaint.setPathEffect(new DashPathEffect(new float[] { 12.0f, 6.0f }, 0));

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (mFloat) {
					// a second long press puts the image down again
					setImageFloat(false);
					if (mFloatChangedListener != null)
						mFloatChangedListener.onFloatChangedListener(RotateZoomMoveImageView.this, false);
				}
				else if (mFloatChangedListener != null) {
					// the owner freezes the other images, then floats this one
					mFloatChangedListener.onFloatChangedListener(RotateZoomMoveImageView.this, true);
				}
				else {
					setImageFloat(true);
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mFloat) {
					showQuickMenu();
				}
				return true;
			}
		});
		// every tap counts, a quick second one too
		mGestureDetector.setOnDoubleTapListener(null);
	}

	/**
	 * Places an image of a layer. isText offers the edit-text item in the quick menu.
	 */
	public void setImageBitmap(Bitmap bm, PointF center, float degree, float wScale, float hScale, int alpha, GalleryActivity.ScreenDimension screen, boolean isText) {
		super.setImageBitmap(bm);
		mIsText = isText;
		placeImage(center, degree, wScale, hScale, alpha, screen);
	}

	/**
	 * Places an image of an edit window. bLiteEdit: edited by touch only, it never floats and has
	 * no quick menu. bFixed: it stays put and leaves every touch to the views underneath (a clip
	 * source, a grid cell overlay).
	 */
	public void setImageBitmap(Bitmap bm, PointF center, float degree, float wScale, float hScale, int alpha, boolean bLiteEdit, boolean bFixed, GalleryActivity.ScreenDimension screen) {
		super.setImageBitmap(bm);
		mIsText = false;
		mLiteEdit = bLiteEdit;
		mFixed = bFixed;
		placeImage(center, degree, wScale, hScale, alpha, screen);
	}

	/**
	 * Places a drawable resource; bFixed as in setImageBitmap.
	 */
	public void setImageResource(int resId, PointF center, float degree, float wScale, float hScale, int alpha, boolean bFixed, GalleryActivity.ScreenDimension screen) {
		super.setImageResource(resId);
		mIsText = false;
		mFixed = bFixed;
		placeImage(center, degree, wScale, hScale, alpha, screen);
	}

	private void placeImage(PointF center, float degree, float wScale, float hScale, int alpha, GalleryActivity.ScreenDimension screen) {
		// copied: callers hand the same point to several views
		mCenter = new PointF(center.x, center.y);
		mDegree = degree;
		mWScale = wScale;
		mHScale = hScale;
		mAlpha = alpha;
		mScreenDimension = screen;
		mMode = NONE;
		setImageAlpha(alpha);
		updateImageMatrix();
	}

	/**
	 * Applies one step of an image's history on top of the current transform: TYPE_ZOOM multiplies
	 * the scales by wScale/hScale, TYPE_ROTATE turns by degree. The other values of a step are not
	 * used (history entries carry zeros there), nor is alpha.
	 */
	public void updateMatrix(int type, float degree, float wScale, float hScale, int alpha) {
		switch (type) {
		case TYPE_ZOOM:
			mWScale = mWScale * wScale;
			mHScale = mHScale * hScale;
			break;
		case TYPE_ROTATE:
			mDegree = mDegree + degree;
			break;
		default:
			return;
		}
		updateImageMatrix();
	}

	public PointF getAbsoluteCenterPoint() {
		return new PointF(mCenter.x, mCenter.y);
	}

	private void updateImageMatrix() {
		Drawable d = getDrawable();
		mMatrix.reset();
		if (d != null) {
			mMatrix.setTranslate(-d.getIntrinsicWidth() / 2.0f, -d.getIntrinsicHeight() / 2.0f);
			mMatrix.postScale(mWScale, mHScale);
			mMatrix.postRotate(mDegree);
			mMatrix.postTranslate(mCenter.x, mCenter.y);
		}
		setImageMatrix(mMatrix);
		invalidate();
	}

	/**
	 * The image's corners on screen, clockwise from its top-left.
	 */
	private float[] getCorners() {
		Drawable d = getDrawable();
		float w = d.getIntrinsicWidth();
		float h = d.getIntrinsicHeight();
		float[] pts = { 0, 0, w, 0, w, h, 0, h };
		mMatrix.mapPoints(pts);
		return pts;
	}

	private PointF toImagePoint(float x, float y) {
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] pt = { x, y };
		inverse.mapPoints(pt);
		return new PointF(pt[0], pt[1]);
	}

	private boolean isOnImage(PointF imagePt) {
		Drawable d = getDrawable();
		return imagePt.x >= 0 && imagePt.y >= 0 && imagePt.x <= d.getIntrinsicWidth() && imagePt.y <= d.getIntrinsicHeight();
	}

	public void enableOnTouch(boolean bEnable) {
		mEnableOnTouch = bEnable;
	}

	public boolean getOnTouchStatus() {
		return mEnableOnTouch;
	}

	public void setImageFloat(boolean bFloat) {
		mFloat = bFloat;
		if (!bFloat && mQuickMenu != null) {
			mQuickMenu.dismiss();
			mQuickMenu = null;
		}
		invalidate();
	}

	public boolean getImageFloat() {
		return mFloat;
	}

	public void setPhotoGridImage(boolean bPhotoGrid) {
		mPhotoGridImage = bPhotoGrid;
	}

	/**
	 * Moved, zoomed and rotated by touch; never floats, no quick menu.
	 */
	public void setLiteEdit(boolean bLiteEdit) {
		mLiteEdit = bLiteEdit;
	}

	/**
	 * Moved and zoomed by touch, the width and height each by its own finger span, and never
	 * rotated (a clip frame stays an upright rectangle); never floats, no quick menu.
	 */
	public void setDisableEditOption(boolean bDisable) {
		mDisableEditOption = bDisable;
	}

	/**
	 * Only a touch that lands on the image itself is taken; any other goes on to the views
	 * underneath, so that images on stacked full-screen layers can each be reached.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFixed || getDrawable() == null || (!mEnableOnTouch && mMode == NONE)) {
			return false;
		}

		int action = event.getActionMasked();
		int index = event.getActionIndex();
		PointF touchPt = new PointF(event.getX(index), event.getY(index));
		PointF touchPtInv = toImagePoint(touchPt.x, touchPt.y);
		if (action == MotionEvent.ACTION_DOWN && !isOnImage(touchPtInv)) {
			return false;
		}
		if (mExtendOnTouchListener != null && !mExtendOnTouchListener.extendOnTouchListener(this, event, mMode, touchPt, touchPtInv)) {
			return false;
		}

		if (!mLiteEdit && !mDisableEditOption) {
			mGestureDetector.onTouchEvent(event);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event, 0);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (mMode != ZOOM && event.getPointerCount() >= 2) {
				startZoom(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				drag(event);
			}
			else if (mMode == ZOOM) {
				zoom(event);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mMode == ZOOM && index <= 1) {
				stopZoom();
			}
			// a finger that stays takes over the drag
			if (mMode == NONE || (mMode == DRAG && event.getPointerId(index) == mDragPointerId)) {
				startDrag(event, index == 0 ? 1 : 0);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mMode == ZOOM) {
				stopZoom();
			}
			mMode = NONE;
			break;
		}
		return true;
	}

	private void startDrag(MotionEvent event, int index) {
		mMode = DRAG;
		mDragPointerId = event.getPointerId(index);
		mDragStart.set(event.getX(index), event.getY(index));
		mCenterStart.set(mCenter);
	}

	private void drag(MotionEvent event) {
		int index = event.findPointerIndex(mDragPointerId);
		if (index < 0) {
			return;
		}
		float x = mCenterStart.x + event.getX(index) - mDragStart.x;
		float y = mCenterStart.y + event.getY(index) - mDragStart.y;

		// the centre stays on the screen, so the image can always be reached again
		if (mScreenDimension != null) {
			GalleryActivity.ScreenDimension screen = mScreenDimension.getDimension();
			if (screen.width > 0) {
				x = Math.max(0, Math.min(screen.width, x));
			}
			if (screen.height > 0) {
				y = Math.max(0, Math.min(screen.height, y));
			}
		}
		mCenter.set(x, y);
		updateImageMatrix();
	}

	private boolean canRotate() {
		return !mDisableEditOption;
	}

	private void startZoom(MotionEvent event) {
		mMode = ZOOM;
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		mStartDist = Math.max(MIN_SPAN, (float) Math.hypot(dx, dy));
		mStartSpanX = Math.max(MIN_SPAN, Math.abs(dx));
		mStartSpanY = Math.max(MIN_SPAN, Math.abs(dy));
		mLastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
		mStartWScale = mWScale;
		mStartHScale = mHScale;
		mStartDegree = mDegree;
		mZoomW = 1.0f;
		mZoomH = 1.0f;
		mTurned = 0.0f;

		if (mZoomListener != null) {
			mZoomListener.onZoomListener(this, true, 1.0f, 1.0f);
		}
		if (canRotate() && mRotateListener != null) {
			mRotateListener.onRotateListener(this, true, 0.0f);
		}
	}

	private void zoom(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		Drawable d = getDrawable();

		if (canRotate()) {
			mZoomW = Math.max(MIN_SPAN, (float) Math.hypot(dx, dy)) / mStartDist;
			mZoomW = Math.max(mZoomW, MIN_SIZE / (mStartWScale * Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight())));
			mZoomH = mZoomW;

			// turned by the change of the fingers' angle, taken the short way round each time
			float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
			float step = angle - mLastAngle;
			if (step > 180.0f) {
				step -= 360.0f;
			}
			else if (step < -180.0f) {
				step += 360.0f;
			}
			mTurned += step;
			mLastAngle = angle;
			mDegree = mStartDegree + mTurned;
		}
		else {
			mZoomW = Math.max(MIN_SPAN, Math.abs(dx)) / mStartSpanX;
			mZoomH = Math.max(MIN_SPAN, Math.abs(dy)) / mStartSpanY;
			mZoomW = Math.max(mZoomW, MIN_SIZE / (mStartWScale * d.getIntrinsicWidth()));
			mZoomH = Math.max(mZoomH, MIN_SIZE / (mStartHScale * d.getIntrinsicHeight()));
		}
		// the same products updateMatrix forms when the reported factors are replayed
		mWScale = mStartWScale * mZoomW;
		mHScale = mStartHScale * mZoomH;
		updateImageMatrix();
	}

	private void stopZoom() {
		mMode = NONE;
		if (mZoomListener != null) {
			mZoomListener.onZoomListener(this, false, mZoomW, mZoomH);
		}
		if (canRotate() && mRotateListener != null) {
			mRotateListener.onRotateListener(this, false, mTurned);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// a floating image is framed to show it is selected
		if (mFloat && getDrawable() != null) {
			float[] c = getCorners();
			Path border = new Path();
			border.moveTo(c[0], c[1]);
			border.lineTo(c[2], c[3]);
			border.lineTo(c[4], c[5]);
			border.lineTo(c[6], c[7]);
			border.close();
			canvas.drawPath(border, mBorderPaint);
		}
	}

	/**
	 * Opens the quick menu of a floating image, above or below it.
	 */
	private void showQuickMenu() {
		if (mLiteEdit || mDisableEditOption || getDrawable() == null) {
			return;
		}
		if (mQuickMenu != null) {
			mQuickMenu.dismiss();
		}

		ArrayList<int[]> items = new ArrayList<int[]>();
		items.add(new int[] { ITEM_DUPLICATE, R.drawable.quick_option_duplicate, R.string.string_quick_menu_duplicate });
		items.add(new int[] { ITEM_DELETE, R.drawable.quick_option_remove, R.string.string_quick_menu_delete });
		items.add(new int[] { ITEM_FLIP_HORIZONTAL, R.drawable.quick_option_flip_horizontal, R.string.string_quick_menu_flipHorizontal });
		items.add(new int[] { ITEM_FLIP_VERTICAL, R.drawable.quick_option_flip_vertical, R.string.string_quick_menu_flipVertical });
		items.add(new int[] { ITEM_RESTORE, R.drawable.quick_option_restore, R.string.string_quick_menu_restore });
		items.add(new int[] { ITEM_CLIP, R.drawable.quick_option_clip, R.string.string_quick_menu_clip });
		items.add(new int[] { ITEM_SCALE, R.drawable.quick_option_scale, R.string.string_quick_menu_scale });
		if (mIsText) {
			items.add(new int[] { ITEM_EDIT_TEXT, R.drawable.quick_option_edit_text, R.string.string_quick_menu_editText });
		}
		if (mPhotoGridImage) {
			items.add(new int[] { ITEM_EDIT_PHOTO_GRID, R.drawable.quick_option_edit_photo_grid, R.string.string_quick_menu_editPhotoGrid });
		}
		for (int k = 0; k < EFFECT_ITEMS.length; k++) {
			items.add(new int[] { EFFECT_ITEMS[k][0], R.drawable.quick_option_effect, EFFECT_ITEMS[k][1] });
		}

		// the menu keeps clear of the image: its on-screen bounds as (x, y, width, height)
		RectF bounds = new RectF();
		mMatrix.mapRect(bounds, new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()));
		Rect anchor = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.width(), (int) bounds.height());

		final QuickActionWindow menu = new QuickActionWindow(getContext(), this, anchor);
		for (int k = 0; k < items.size(); k++) {
			final int item = items.get(k)[0];
			menu.addItem(items.get(k)[1], getContext().getString(items.get(k)[2]), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.dismiss();
					if (mQuickMenu == menu) {
						mQuickMenu = null;
					}
					onQuickMenuItem(item);
				}
			});
		}
		mQuickMenu = menu;
		menu.show((int) mCenter.x);
	}

	private void onQuickMenuItem(int item) {
		switch (item) {
		case ITEM_DUPLICATE:
			if (mDuplicateListener != null)
				mDuplicateListener.onDuplicateListener(this);
			break;
		case ITEM_DELETE:
			if (mDeleteListener != null)
				mDeleteListener.onDeleteListener(this);
			break;
		case ITEM_FLIP_HORIZONTAL:
		case ITEM_FLIP_VERTICAL:
			if (mFlipListener != null)
				mFlipListener.onFlipListener(this, item == ITEM_FLIP_HORIZONTAL);
			break;
		case ITEM_RESTORE:
			if (mRestoreListener != null)
				mRestoreListener.onRestoreListener(this);
			break;
		case ITEM_CLIP:
			if (mClipListener != null)
				mClipListener.onClipListener(this);
			break;
		case ITEM_SCALE:
			// the scale window picks the edge to drag from each touch, so no type is chosen here
			if (mScaleListener != null)
				mScaleListener.onScaleListener(this, 0);
			break;
		case ITEM_EDIT_TEXT:
			if (mEditTextListener != null)
				mEditTextListener.onEditTextListener(this);
			break;
		case ITEM_EDIT_PHOTO_GRID:
			if (mEditPhotoGridListener != null)
				mEditPhotoGridListener.onEditPhotoGridListener(this);
			break;
		default:
			if (mEffectsListener != null)
				mEffectsListener.onSetEffectsListener(this, item);
			break;
		}
	}

	public void setExtendOnTouchListener(ExtendOnTouchListener l) {
		mExtendOnTouchListener = l;
	}

	public void setOnEditPhotoGridListener(OnEditPhotoGridListener l) {
		mEditPhotoGridListener = l;
	}

	public void setOnEditTextListener(OnEditTextListener l) {
		mEditTextListener = l;
	}

	public void setOnFloatChangedListener(OnFloatChangedListener l) {
		mFloatChangedListener = l;
	}

	public void setOnDuplicateListener(OnDuplicateListener l) {
		mDuplicateListener = l;
	}

	public void setOnDeleteListener(OnDeleteListener l) {
		mDeleteListener = l;
	}

	public void setOnFlipListener(OnFlipListener l) {
		mFlipListener = l;
	}

	public void setOnRestoreListener(OnRestoreListener l) {
		mRestoreListener = l;
	}

	public void setOnClipListener(OnClipListener l) {
		mClipListener = l;
	}

	public void setOnEffectsListener(OnSetEffectsListener l) {
		mEffectsListener = l;
	}

	public void setOnZoomListener(OnZoomListener l) {
		mZoomListener = l;
	}

	public void setOnScaleListener(OnScaleListener l) {
		mScaleListener = l;
	}

	public void setOnRotateListener(OnRotateListener l) {
		mRotateListener = l;
	}
}
