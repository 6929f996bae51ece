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
     * Returns 0 once launched, -1 with no work registered, -2 while the work is running. An
     * AsyncTask runs only once, so a finished instance cannot be restarted.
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
    	// Set on the background thread, so it reads true only while the work function runs.
    	bStarted = true;
    	
    	if (mWorkingFunction != null)
    		mWorkingFunction.workingFunction();
    	
    	bStarted = false;
        return 0L;
    }

    @Override
    protected void onPostExecute(Long result) 
    {
    	if (mOnFinishListener != null)
    		mOnFinishListener.onFinishListener();
    }

}
