/*
 * A grid that builds its own adapter in every constructor and shows project items, each drawn as
 * an inflated project_item frame on a dark gray background with an optional thumbnail decoded from
 * a file path. Callers change the contents only through the adapter's add, remove and clear
 * methods, each of which calls notifyDataSetChanged so the grid redraws from the shared item list.
 * Positions are plain list indices, so ids shift after a removal.
 */
package zenterio.project.gallery;

import android.app.Service;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class ProjectGridView extends GridView
{
	/**
	 * Set in init, so it is non-null once any constructor returns; every row the grid shows comes
	 * from it.
	 */
	ViewAdapter adapter;
	
    public ProjectGridView(Context context)
    {
        super(context);
        init(context);
    }
    
    public ProjectGridView(Context context, AttributeSet attrs )
    {
        super(context, attrs);
        init(context);
    }
    
    public ProjectGridView(Context context, AttributeSet attrs , int defStyle)
    {
        super(context, attrs,defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
    	adapter = new ViewAdapter(context);
    	setAdapter(adapter);
    }
    
    class ViewAdapter extends BaseAdapter
    {
		private Context context;
    	/**
    	 * Backing list in display order; every position the adapter receives is an index into it.
    	 */
    	private ArrayList<Item> itemList = new ArrayList<Item>();
    	
    	public class Item
    	{
    		String name;
    		/**
    		 * File path decoded in getView; null leaves the image that the row layout already has.
    		 */
    		String thumbnail;
    		int thumbnailId;
    	}

    	public ViewAdapter(Context context)
    	{
    		this.context = context;
    	}
    	
		@Override
		public boolean isEnabled(int position)
		{
			// Any non-negative position counts as clickable; only negative positions are reported
			// disabled.
			return position >= 0;
		}
    	
	    @Override  
	    public long getItemId(int position)  
	    {  
	        // The id is the index, so after removing item 2 the former item 3 reports id 2.
	        return position; 
	    }  
	  
	    @Override  
	    public int getCount() 
	    {  
	        return itemList.size();
	    }  
	  
	    @Override  
	    public Object getItem(int position)  
	    {  
    		// Out-of-range positions such as -1 or getCount() give null instead of throwing.
    		return (position >= 0 && position < itemList.size()) ? itemList.get(position) : null;
	    }

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent)  
	    {  
    		FrameLayout view = (FrameLayout)((LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.project_item, null);
    		view.setBackgroundColor(Color.DKGRAY);
    		
    		ImageView imageView = (ImageView)view.findViewById(R.id.projectPreviewImage);
    		
    		if (itemList.get(position).thumbnail != null)
    		{
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		// A sample size of 4 decodes a quarter of the width and height, so a 1600x1200
        		// image becomes 400x300, one sixteenth of the pixels.
        		options.inSampleSize = 4;
    			imageView.setImageBitmap(BitmapFactory.decodeFile(itemList.get(position).thumbnail, options));
    		}
    		
	        return view;
	    }
	    
	    public void addItem(Item item)
	    {
	    	itemList.add(item);
	    	notifyDataSetChanged();
	    }
	    
	    public void remove(final int position)
	    {
	    	// Negative positions are ignored; otherwise later items move up one index before the
	    	// grid is told to redraw.
	    	if (position >= 0)
	    	{
	    		itemList.remove(position);
	    		notifyDataSetChanged();
	    	}
	    }
	    
	    public void modify(final int position, Item item)
	    {
	    	
	    }
	    
	    public void copy(Item src, Item des)
	    {
    		notifyDataSetChanged();	    	
	    }
	    
	    public void removeAll()
	    {
	    	itemList.clear();
	    	notifyDataSetChanged();
	    }
    }
}
