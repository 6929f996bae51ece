/*
 * Runs one registered piece of work on an AsyncTask background thread, calling an optional
 * listener on the UI thread before it and another on the UI thread after it. register must come
 * before start; start stores the listeners, marks the instance started and executes it.
 */
package zenterio.project.gallery;

import android.os.AsyncTask;

public class TaskManager extends AsyncTask<Void, Void, Long>
{
    interface OnActionListener
    {
    	void onActionListener();
    }
    
    interface OnFinishListener
    {
    	void onFinishListener();
    }
    
    interface WorkingFunction
    {
    	void workingFunction();
    }
    
    private boolean bStarted = false;
    private OnActionListener mOnActionListener = null;
    private OnFinishListener mOnFinishListener = null; 
    private WorkingFunction mWorkingFunction = null; 
    
    public void register(WorkingFunction w)
    {
    	mWorkingFunction = w;
    }

    /**
     * Returns 0 once launched, -1 with no work registered, -2 if already started (running or
     * finished). An AsyncTask runs only once, so a finished instance cannot be restarted.
     */
    public int start(OnActionListener al, OnFinishListener fl)
	{
    	int result = 0;
    	
    	if (mWorkingFunction == null)
    		result = -1;
    	else if (bStarted)
    		result = -2;
    	else
    	{
		    mOnActionListener = al;
		    mOnFinishListener = fl;
		    bStarted = true;
		    // The three nulls fill the Void varargs, which doInBackground never reads.
		    execute(null, null, null); 
    	}

    	return result;
	}
    
    @Override
    protected void onPreExecute() 
    {
    	if (mOnActionListener != null)
    		mOnActionListener.onActionListener();
    }

    @Override
    protected Long doInBackground(Void... params) 
    {
    	if (mWorkingFunction != null)
    		mWorkingFunction.workingFunction();
    	
        // This value only reaches onPostExecute, which does not use it.
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result) 
    {
    	if (mOnFinishListener != null)
    		mOnFinishListener.onFinishListener();
    }

}
