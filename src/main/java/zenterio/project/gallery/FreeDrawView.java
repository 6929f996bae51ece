/*
 * Lets the user draw with a finger: touch events build a smoothed Path that is drawn live over a
 * backing bitmap, and each lifted stroke is committed into that bitmap through mCanvas. A tap that
 * the gesture detector confirms as a single tap opens a quick action window with five options: pen
 * settings, eraser, confirm, discard and erase all. Confirm hands the bitmap, colour and size to a
 * listener. The bitmap comes from onSizeChanged unless loadFromFile supplied one first, and onDraw
 * and touch_up both depend on it. mChangedFlag and mIsEmpty let callers check for unsaved edits
 * and a blank drawing.
 */
package zenterio.project.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class FreeDrawView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Context mContext;

	private Paint mPaint;
	private PointF mCenter;
	private int mWidth;
	private int mHeight;

	/**
	 * Set by strokes and by erase-all, and cleared when the user picks confirm or discard.
	 */
	private boolean mChangedFlag = false;
	private int mColor = Color.BLACK;
	private int mSize = 8;
	/**
	 * Cleared by any move or by loading a file, and set again only by eraseAll.
	 */
	private boolean mIsEmpty = true;
	private boolean mRainbowColorSelected = false;

	private int WINDOW_WIDTH = 0;
	private int WINDOW_HEIGHT = 0;

	private float mX, mY;
	/**
	 * Measured in pixels; a move smaller than this on both axes adds no curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 2;
	private static final float MAXP = 0.75f;
	private static final float MINP = 0.25f;

	private OnConfirmChangeListener mConfirmChangeListener = null;
	private OnDiscardChangeListener mDiscardChangeListener = null;

	public interface OnConfirmChangeListener {
		public void confirmChange(Bitmap bitmap, int color, int size);
	}

	public interface OnDiscardChangeListener {
		public void discardChange();
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Holds the menu labels, parallel to editIcons and indexed by clickedIndex as 0 pen, 1
		 * eraser, 2 confirm, 3 discard, 4 erase all. The initializer reads mContext, so it must
		 * already be set when this class is created.
		 */
		private String[] editOptions = {
				mContext.getString(R.string.string_quick_menu_freeDrawPen),
				mContext.getString(R.string.string_quick_menu_freeDrawEraser),
				mContext.getString(R.string.string_quick_menu_freeDrawConfirm),
				mContext.getString(R.string.string_quick_menu_freeDrawDiscard),
				mContext.getString(R.string.string_quick_menu_freeDrawEraseAll) };
		private int[] editIcons = {
				R.drawable.quick_option_pen, R.drawable.quick_option_eraser,
				R.drawable.quick_option_save, R.drawable.quick_option_discard,
				R.drawable.quick_option_remove };

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect(mBitmap.getWidth() / 2,
					mBitmap.getHeight() / 2, 10, 10);
			QuickActionWindow actionGrid = new QuickActionWindow(mContext,
					FreeDrawView.this, rect);

			for (int k = 0; k < editOptions.length; k++) {
				final int clickedIndex = k;
				actionGrid.addItem(
						editIcons[k],
						editOptions[k],
						new android.view.View.OnClickListener() {

							public void onClick(View v) {
								// Pen restores the paint's colour and width from the stored
								// values, then opens a picker seeded with them and the rainbow
								// flag. The picker writes changes back through setColor and
								// setSize, and setColor also ends eraser mode.
								if (clickedIndex == 0) {
									mPaint.setColor(mColor);
									mPaint.setStrokeWidth(mSize);
									ColorPickerDialog cpd = new ColorPickerDialog(
											mContext,
											new ColorPickerDialog.OnColorChangedListener() {
												public void colorChanged(
														int color) {
													mColor = color;
													FreeDrawView.this.setColor(mColor);
												}
											},
											new ColorPickerDialog.OnSizeChangedListener() {
												public void sizeChanged(
														int size) {
													mSize = size;
													FreeDrawView.this
															.setSize(size);
												}
											},
											new ColorPickerDialog.OnRainbowColorSelectedListener() {
												public void rainbowColorSelected(
														boolean bSelected) {
													mRainbowColorSelected = bSelected;
												}
											}, mPaint.getColor(), mSize,
											mRainbowColorSelected);
									Window dialogWindow = cpd.getWindow();
									dialogWindow
											.setBackgroundDrawableResource(R.drawable.clip_region);
									cpd.show();

								} else if (clickedIndex == 1) {
									FreeDrawView.this.erase();
								} else if (clickedIndex == 2) {
									FreeDrawView.this.mChangedFlag = false;
									if (FreeDrawView.this.mConfirmChangeListener != null) {
										// The listener receives mBitmap itself, so later drawing
										// keeps changing the same bitmap it was given.
										FreeDrawView.this.mConfirmChangeListener
												.confirmChange(
														FreeDrawView.this.mBitmap,
														FreeDrawView.this.mColor,
														FreeDrawView.this.mSize);
									}
								} else if (clickedIndex == 3) {
									FreeDrawView.this.mChangedFlag = false;
									if (FreeDrawView.this.mDiscardChangeListener != null) {
										FreeDrawView.this.mDiscardChangeListener
												.discardChange();
									}
								} else if (clickedIndex == 4) {
									// Erase-all asks for confirmation first; the negative button
									// has no handler and only closes the dialog.
									new AlertDialog.Builder(mContext)
											.setTitle(
													mContext.getString(R.string.string_dialog_freeDrawEraseAll))
											.setPositiveButton(
													mContext.getString(R.string.string_dialog_confirmString),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															FreeDrawView.this
																	.eraseAll();
														}
													})
											.setNegativeButton(
													mContext.getString(R.string.string_dialog_discardString),
													null).create().show();
								}
								// Runs after every option, so the window closes whichever item was
								// picked.
								actionGrid.dismiss();
							}
						});

				actionGrid.show(mBitmap.getWidth() / 2);
			}
			return true;
		}
	}

	public FreeDrawView(Context context) {
		super(context);
		init(context);
	}

	public FreeDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreeDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSize);
		mPaint.setXfermode(null);
		// Must be assigned before new MyGestureDetector() below, because that class's field
		// initializers read mContext.
		mContext = context;
		final GestureDetector gestureDetector = new GestureDetector(
				new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports it handled the event, the listener returns false and
				// stroke handling is skipped; otherwise the event goes to onTouch.
				if (gestureDetector.onTouchEvent(event))
					return false;
				else
					return FreeDrawView.this.onTouch(v, event);
			}
		};
		setOnTouchListener(gestureListener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps an existing bitmap, such as one loaded from a file, across size changes. A new
		// bitmap uses 4 bytes per pixel, so 800×480 needs 1,536,000 bytes. If that runs out of
		// memory, a toast is shown and mCanvas is left as it was.
		if (mBitmap == null) {
			try {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				Toast.makeText(mContext,
						mContext.getString(R.string.string_error_outOfMemory),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		mCanvas = new Canvas(mBitmap);
		WINDOW_WIDTH = w;
		WINDOW_HEIGHT = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap holds the committed strokes, and the path is the stroke still in progress,
		// drawn on top of them.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		// With rainbow on, a vertical gradient from y 400 to y 800, repeated along y, takes over
		// from the paint colour, so the stroke's colour depends on its height.
		if (mRainbowColorSelected) {
			int rainbowColors[] = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
					0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, };

			Shader s = new LinearGradient(0, 400, 0, 800, rainbowColors, null,
					Shader.TileMode.REPEAT);
			mPaint.setShader(s);
		} else {
			mPaint.setShader(null);
		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint is the end point, which
			// smooths the line. For example, going from (10,10) to (14,10) gives dx 4, which is at
			// least 2, so a curve ending at (12,10) is added and mX becomes 14.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		// Both flags are set even when the move was below the tolerance and added nothing.
		mChangedFlag = true;
		mIsEmpty = false;
	}

	private void touch_up() {
		// Finishes the stroke at the last point, commits it to the bitmap and resets the path so
		// onDraw does not draw it again on top.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		mPath.reset();
	}

	private void erase() {
		// CLEAR turns the pixels under a stroke transparent whatever the paint colour, so strokes
		// remove drawing rather than paint white.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setColor(Color.WHITE);
	}

	/**
	 * Always returns true so the view keeps receiving the rest of the gesture; actions other than
	 * down, move and up are ignored.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		return true;
	}

	public void loadFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoded image is copied to a mutable ARGB_8888 bitmap because a Canvas can only draw
		// into a mutable bitmap.
		options.inSampleSize = 1;
		options.inPurgeable = true;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file leaves the drawing as it was.
		if (decoded == null) {
			return;
		}
		// Replaces the backing bitmap; later calls to onSizeChanged keep it because mBitmap is no
		// longer null.
		mBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		mIsEmpty = false;
		invalidate();
	}

	public void setColor(int color) {
		// Clearing the transfer mode leaves eraser mode, so strokes draw in colour again.
		mPaint.setXfermode(null);
		mPaint.setColor(color);
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setSize(int size) {
		mPaint.setStrokeWidth(size);
		mSize = size;
	}

	public int getSize() {
		return mSize;
	}

	public void eraseAll() {
		mChangedFlag = true;
		mPath.reset();
		// Clears every committed pixel to transparent, while the path reset above drops any stroke
		// in progress.
		mBitmap.eraseColor(Color.TRANSPARENT);
		mCanvas.drawColor(Color.TRANSPARENT);
		mIsEmpty = true;
		invalidate();
	}

	public void setOnConfirmChangeListener(OnConfirmChangeListener listener) {
		mConfirmChangeListener = listener;
	}

	public void setOnDiscardChangeListener(OnDiscardChangeListener listener) {
		mDiscardChangeListener = listener;
	}

	public boolean getChangedFlag() {
		return mChangedFlag;
	}

	public boolean isEmpty() {
		return mIsEmpty;
	}

}
