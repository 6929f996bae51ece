/*
 * Wraps Bitmap and BitmapFactory creation and decoding so that an OutOfMemoryError or
 * NullPointerException never reaches the caller. Each method makes one library call inside a try
 * block. On either error it logs the size or source where known, shows a long out-of-memory toast
 * through errorDialog, requests garbage collection and returns null. Callers get null both on
 * these errors and whenever the library call itself returns null, and must check for it.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.Toast;

public class MyBitmap {
	private String TAG = new String("MyBitmap");
	private int retry = 0;
	private Context mContext;
	
	public MyBitmap(Context context) {
		mContext = context;
	}
	
	public Bitmap createBitmap(Bitmap source)
	{
		Bitmap temp = null;
		
		try{
			retry = 0;
			// Copying with mutable set to true gives the caller an editable bitmap with the
			// source's config.
			temp = Bitmap.createBitmap(source).copy(source.getConfig(), true);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to allocate w=" + source.getWidth() + ", h=" + source.getHeight());
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}
	
	public Bitmap createBitmap(int width, int height, Bitmap.Config config)
	{
		Bitmap temp = null;
		
		try{
			temp = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to allocate w=" + width + ", h=" + height);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}

	public Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m)
	{
		Bitmap temp = null;

		try{
			// The final true asks for filtering when the matrix scales or rotates.
			temp = Bitmap.createBitmap(source, x, y, width, height, m, true);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to allocate w=" + width + ", h=" + height);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}

	public Bitmap copy(Bitmap source)
	{
		Bitmap temp = null;
		
		try{
			temp  = source.copy(source.getConfig(), true);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to allocate w=" + source.getWidth() + ", h=" + source.getHeight());
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}
	
	public Bitmap decodeFile(String filename)
	{
		Bitmap temp = null;
		
		try {
			// BitmapFactory also returns null without an exception when the file is missing or
			// cannot be decoded, so a null result does not always come with a toast.
			temp = BitmapFactory.decodeFile(filename);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to decode file " + filename);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}
	
	public Bitmap decodeFile(String filename, BitmapFactory.Options opts)
	{
		Bitmap temp = null;
		
		try {
			temp = BitmapFactory.decodeFile(filename, opts);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to decode file " + filename);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}

	public Bitmap decodeResource(Resources res, int iconResId, BitmapFactory.Options opts)
	{
		Bitmap temp = null;
		
		try{
			temp = BitmapFactory.decodeResource(res, iconResId, opts);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to decode resource " + iconResId);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		return temp;
	}

	public Bitmap decodeResource(Resources res, int iconResId)
	{
		Bitmap temp = null;
		
		try{
			temp = BitmapFactory.decodeResource(res, iconResId);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "Fail to decode resource " + iconResId);
			errorDialog(null);
		} catch (java.lang.NullPointerException e) {
			errorDialog(null);
		}
		
		return temp;
	}

	private void errorDialog(String filename)
	{
		// Runs for both caught errors, so a NullPointerException also shows the out-of-memory
		// message; System.gc only requests a collection.
		Toast.makeText(mContext  , mContext.getString(R.string.string_error_outOfMemory), Toast.LENGTH_LONG).show();
		System.gc();
	}
}
