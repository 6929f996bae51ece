package zenterio.project.gallery;

import android.os.Handler;
import android.os.SystemClock;

public class MyTimer extends Handler{

	interface OnSetIntervalCallback{
		public void callbackFunc(int index);
	};
	
	interface OnSetStopCallback{
		public void callbackFunc();
	};

	/**
	 * Handler() binds to the Looper of the thread that constructs MyTimer. Every callback runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
    private long mStartTime = 0;
    private boolean mTimerStarted = false;
    private boolean mPeriodic = false;
    private long mInterval = 0;
    private long mDuration = 0;
    private long mTotalTime = 0;
    private OnSetIntervalCallback iCallback = null;
    private OnSetStopCallback sCallback = null;

	public MyTimer(OnSetIntervalCallback icb, OnSetStopCallback scb)
	{
		iCallback = icb;
		sCallback = scb;
	}

	/** Start the timer.
	 * 
	 * @param bPeriodic Specify the timer is running one-time or periodically.
	 * 
	 * @param duration Once the accumulated time reaches this value, the stop callback
	 * is called. A one-time timer is terminated at that point; a periodic timer
	 * restarts its time measurement.
	 * 
	 * @param interval The time interval for the timer. It's unit is ms.
	 *  
	 * @return -1: no callback function is inited 
	 * 0: timer already started
	 * 1: timer started
	 * 
	 */
    public int start(boolean bPeriodic, long duration, long interval)
    {
    	int ret;
    	
    	// At least one callback is required, or the timer never starts.
    	if (sCallback == null && iCallback == null)
    		ret = -1;
    	else if(mTimerStarted == false) {
    		mStartTime = SystemClock.uptimeMillis(); 
    		// Clears any tick still queued from an earlier run before posting the first one.
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, interval);
    		mPeriodic = bPeriodic;
    		mInterval = interval;
    		mDuration = duration;
    		mTotalTime = 0;
    		mTimerStarted = true;
    		ret = 1;
    	}
    	else ret = 0;

    	return ret;
    }

	/** 
	 * 
	 * Starts the timer again with the previously set mode, duration and interval.
	 * 
	 * @return -1: no callback function is inited 
	 * 0: timer already started
	 * 1: timer started
	 * 
	 */
	public int start()
    {
    	// Reuses the mode, duration and interval from the last three-argument start. Before that
    	// call, all three are zero.
    	int ret;
    	
    	if (sCallback == null && iCallback == null)
    		ret = -1;
    	else if(mTimerStarted == false) {
    		mStartTime = SystemClock.uptimeMillis(); 
    		mHandler.removeCallbacks(mUpdateTimeTask);
    		mHandler.postDelayed(mUpdateTimeTask, mInterval);
    		mTotalTime = 0;
    		mTimerStarted = true;
    		ret = 1;
    	}
    	else ret = 0;
    	
		return ret;
    }

    
    /**
     * Returns 1 if the timer was running, otherwise 0.
     */
    public int stop()
    {
    	int ret = 0;
    	
    	if (mTimerStarted == true) {
    		mTimerStarted = false;
    		mTotalTime = 0;
    		mHandler.removeCallbacks(mUpdateTimeTask); 
    		ret = 1;
    	}
    	
		return ret;
    }
    
    public boolean getState()
    {
		return mTimerStarted;
    }

    private Runnable mUpdateTimeTask = new Runnable() { 
    	@Override
    	public void run() { 
    		// Measured from mStartTime, not from the previous tick.
    		long updatedTime = SystemClock.uptimeMillis() - mStartTime; 

    		if( mTimerStarted == true  ) { 
    			mTotalTime = updatedTime;
				// Truncating integer division, so 250 / 100 gives 2. The interval must be
				// non-zero, or this throws ArithmeticException. The (int) casts also cut off
				// values beyond the int range.
				int index = ((int)mTotalTime)/((int)mInterval);
    			if (iCallback != null)
    				iCallback.callbackFunc(index);
    			// The duration is checked only after the interval callback for this tick has run.
    			if (mDuration <= mTotalTime) {
    				if (mPeriodic == false) {
    					mHandler.removeCallbacks(mUpdateTimeTask);
    					mTotalTime = 0;
    			  		mTimerStarted = false;
    			  		if (sCallback != null)
    			  			sCallback.callbackFunc();
    				} else {
    					mStartTime = SystemClock.uptimeMillis();
    					mTotalTime = 0;
    			  		if (sCallback != null)
    			  			sCallback.callbackFunc();
    				}
    			} else {
    				// The next tick is posted only while the duration has not yet been reached.
    				mHandler.postDelayed(this, mInterval);	
    			}
    		} 
    	} 
    };
}
