/*
 * Shows a list of menu rows in three styles and turns touches into callbacks: plain rows with an
 * optional icon, bold disabled headers, and layer rows with five option checkboxes. A
 * GestureDetector fed by the touch listener reports single taps as item clicks and recognises
 * horizontal flings, while long presses come from the ListView's own long-click hook. The inner
 * ViewAdapter owns the Item list. Its checkbox listeners write straight into the Items and then
 * fire the same extended click listener, passing the option type as the id, so a receiver can tell
 * a row tap (id -1) from a checkbox change (id 0 to 4).
 */
package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GenericMenuListView extends ListView {
	
	/**
	 * Option types for the layer-row checkboxes; each picks the Item flag a checkbox writes and is
	 * passed as the id to the extended click listener, so these values must stay distinct from -1,
	 * the id of a plain row tap.
	 */
	public static final int VISIBILITY = 0;
	public static final int VIEWONLY = 1;
	public static final int DELETE = 2;
	public static final int LEVELDOWN = 3;
	public static final int LEVELUP = 4;
	
	/**
	 * Row kinds stored in Item.type and switched on in getView; INVALID_TYPE rows get only their
	 * text, and HEADER_ITEM rows are reported disabled by the adapter.
	 */
	public static final int INVALID_TYPE = -1;
	public static final int NORMAL_ITEM = 0;
	public static final int HEADER_ITEM = 1;
	public static final int LAYER_ITEM = 2;

	/**
	 * Swipe thresholds in pixels, filled by init from density-independent values so a fling needs
	 * the same physical distance and speed on every screen density.
	 */
	private int REL_SWIPE_MIN_DISTANCE;
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;
	
    public GenericMenuListView(Context context) {
        super(context);
        init(context);
    }

    public GenericMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GenericMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    // Listener interface for long click
    interface OnExtendedItemLongClickListener {
        public boolean OnExtendedItemLongClickListener(AdapterView<?> parent, View view, int position, long id);
    }

    // Listener interface for click
    interface OnExtendedItemClickListener {
        public boolean OnExtendedItemClickListener(AdapterView<?> parent, View view, int position, long id);
    }
    
    // Custom long click listener
    private OnExtendedItemLongClickListener mExtendedItemLongClickListener = null;

    // Custom click listener
    private OnExtendedItemClickListener mExtendedItemClickListener = null;
    
    public void setOnExtendedItemLongClickListener(OnExtendedItemLongClickListener l) {
    	mExtendedItemLongClickListener = l;
    }

    public void setOnExtendedItemClickListener(OnExtendedItemClickListener l) {
    	mExtendedItemClickListener = l;
    }

    /**
     * One menu row; a new Item is a visible row of INVALID_TYPE with no icon (resId -1), no text
     * and every other flag cleared, so callers set type before adding it.
     */
    class Item {
    	int resId;
    	String text;
    	int id;
    	int type;
    	boolean bVisibilityTrue;
    	boolean bViewOnlyTure;
    	boolean bDeleteTrue;
    	boolean bLevelDownTrue;
    	boolean bLevelUpTrue;
    	boolean bActive;

    	public Item() {
    		resId = -1;
    		id = -1;
    		type = INVALID_TYPE;
    		text = null;
    		bVisibilityTrue = true;
    		bViewOnlyTure = false;
    		bDeleteTrue = false;
    		bLevelDownTrue = false;
    		bLevelUpTrue = false;
    		bActive = false;
    	}
    }
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    	/* Override and use this function to enable the click operation
    	 */
    	@Override
    	public boolean onSingleTapUp(MotionEvent e) {
    		// pointToPosition gives INVALID_POSITION (-1) when the tap misses every row, and that
    		// value is passed on unchanged.
    		int pos = pointToPosition((int)e.getX(), (int)e.getY());
    		myOnItemClick(pos);
    		// Returning false leaves the tap unconsumed, so the ListView keeps its own touch
    		// handling.
    		return false;
    	}

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	boolean bRet = false;
        	
            // A null event is treated as no fling.
            if (e1 == null ||  e2 == null)
            	return bRet;
            
            // A vertical drift beyond REL_SWIPE_MAX_OFF_PATH means the gesture is a scroll rather
            // than a sideways swipe, so it is left to the list.
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
            	return bRet;
            // right to left swipe
            if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                // Reached when the finger moved leftward more than REL_SWIPE_MIN_DISTANCE faster
                // than the threshold; at 240 dpi a drag from x=400 to x=200 (200 px) passes the
                // 180 px limit if its horizontal speed exceeds 300 px/s.
                onRTLFling();
                bRet = true;
            }  else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                // Mirror case for a rightward swipe; returning true marks the fling as consumed.
                onLTRFling();
                bRet = true;
            }
            
            return bRet;
        }
    }

    private void init(final Context context) {
    	
    	// recompute swipe parameters based on the screen density
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales a dp value by densityDpi/160 and rounds by adding 0.5 before truncating: at 240
        // dpi this gives 120*1.5 = 180 px, and the next two lines give 375 px and 300 px/s.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);
        
    	// The detector's listener calls back into this view for taps and flings, and it is built
    	// before the touch listener that feeds it.
    	final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

    	OnTouchListener gestureListener = new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			return gestureDetector.onTouchEvent(event);
    		}
    	};

    	// Every touch goes to the detector first; the listener returns the detector's result, and
    	// while that is false the ListView still processes the event itself.
    	this.setOnTouchListener(gestureListener);

    	// Long presses come only through the ListView's own long click, so each press reports once.
    	setOnItemLongClickListener(new OnItemLongClickListener() {
		
    		@Override
    		public boolean onItemLongClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// Forwards to the extended long-click listener and returns its answer; with no
    			// listener set it returns true, so every long press is reported as handled.
    			if (mExtendedItemLongClickListener != null) {
    				return mExtendedItemLongClickListener.OnExtendedItemLongClickListener(parent, view, position, id);
    			} else {
    				return true;
    			}
    		}
    	});
    	
    	// Single choice mode lets the list keep at most one checked row.
    	setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    /* Call back function for click operation
     */
    private void myOnItemClick(int position) {
    	// Row taps reach the extended click listener with null parent and view and id -1, while
    	// checkbox changes pass the option type as id.
    	if (mExtendedItemClickListener != null)
    		mExtendedItemClickListener.OnExtendedItemClickListener(null, null, position, -1);
    }

    /* Call back function for swipe operations
     */
    
    private void onRTLFling() {
        //Do something on Right To Left swipe		
    }

    private void onLTRFling() {
        //Do something on Left to Right swipe		
    }

    /**
     * Holds the Item list and builds the row views; every mutating method ends with
     * notifyDataSetChanged so the list redraws after the change.
     */
    class ViewAdapter extends BaseAdapter {
    	private Context context;

    	private ArrayList<Item> itemList = new ArrayList<Item>();

    	private List textIdList = new ArrayList();

    	public ViewAdapter(Context c) {
    		context = c;
    	}
        
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
 	
    	    // Inflates a new layer_item row on each call, then shows or hides parts of it
    	    // according to Item.type.
    	    LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	    LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.layer_item,  null);
    	    itemLayout.setBackgroundResource(R.drawable.menubg);

    	    TextView itemText = (TextView) itemLayout.findViewById(R.id.layerText);
    	    // String.valueOf on a null text shows the word null rather than an empty label.
    	    itemText.setText(String.valueOf(itemList.get(position).text));
    	    itemText.setTextColor(0xFFC4CCDA);
    	    itemText.setShadowLayer (1, 1, 1, 0xFF212631);
    	    int color1[] = {0xFF606060, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF202020, 0xFF606060};
    	    if (itemList.get(position).type == NORMAL_ITEM) {
    	    	// Plain rows show their icon only when resId is not -1, and always hide the option
    	    	// area.
    	    	if (itemList.get(position).resId != -1) {
    	    		ImageView iv = (ImageView) itemLayout.findViewById(R.id.itemResId);
    	    		iv.setImageResource(itemList.get(position).resId);
    	    		iv.setVisibility(VISIBLE);
    	    	}
    	    	RelativeLayout rl = (RelativeLayout) itemLayout.findViewById(R.id.itemOption);
    	    	rl.setVisibility(GONE);
    	    } else if (itemList.get(position).type == HEADER_ITEM) {
    	    	RelativeLayout rl = (RelativeLayout) itemLayout.findViewById(R.id.itemOption);
    	    	rl.setVisibility(GONE);

    	    	itemText.setTypeface(null, Typeface.BOLD);
    	    	itemText.setTextColor(0xFF9CA4B3);
    	    	itemText.setShadowLayer (1, 1, 1, 0xFF282C39);

    	    	// The padding and the FILL_PARENT width stretch the header's text block across the
    	    	// row behind the header background.
    	    	itemText.setPadding(10, 0, 0, 0);
    	    	LinearLayout tlv = (LinearLayout) itemLayout.findViewById(R.id.itemText);
    	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tlv.getLayoutParams();
    	    	lp.width = LayoutParams.FILL_PARENT;
    	    	tlv.setLayoutParams(lp);
    	    	tlv.setBackgroundResource(R.drawable.menuheadbg);
    	    	
    	    } else if (itemList.get(position).type == LAYER_ITEM) {
    	    	// The active layer is drawn in bold yellow.
    	    	if (itemList.get(position).bActive) {
    	    		itemText.setTextColor(Color.YELLOW);
    	    		itemText.setTypeface(null, Typeface.BOLD);
    	    	}

    	    	// On each checkbox the stored flag is set before the listener is attached; because
    	    	// the view is freshly inflated, restoring the state does not fire
    	    	// onCheckedChanged.
    	    	CheckBox deleteChk = (CheckBox) itemLayout.findViewById(R.id.deleteCheckbox);
    	    	deleteChk.setChecked(itemList.get(position).bDeleteTrue);
    	    	deleteChk.setVisibility(VISIBLE);
    	    	deleteChk.setOnCheckedChangeListener(new MyOnCheckedChangeListener(DELETE, position));

    	    	CheckBox upChk = (CheckBox) itemLayout.findViewById(R.id.levelUpCheckbox);

    	    	// The first LAYER_ITEM gets an INVISIBLE up checkbox, which keeps its space so the
    	    	// row lines up, and no listener.
    	    	if (position == getFirstLayerIndex()) {
    	    		upChk.setVisibility(INVISIBLE);

    	    	} else {
    	    		upChk.setVisibility(VISIBLE);
    	    		upChk.setChecked(itemList.get(position).bLevelUpTrue);
    	    		upChk.setOnCheckedChangeListener(new MyOnCheckedChangeListener(LEVELUP, position));
    	    	}
    	    	CheckBox downChk = (CheckBox) itemLayout.findViewById(R.id.levelDownCheckbox);

    	    	// The down checkbox is hidden for the second-to-last entry of the whole list,
    	    	// counting all row kinds; with 6 entries that is position 4.
    	    	if (position == itemList.size() - 2) {
    	    		downChk.setVisibility(INVISIBLE);
    	    	} else {
    	    		downChk.setVisibility(VISIBLE);
    	    		downChk.setChecked(itemList.get(position).bLevelDownTrue);
    	    		downChk.setOnCheckedChangeListener(new MyOnCheckedChangeListener(LEVELDOWN, position));
    	    	}

    	    	CheckBox viewChk = (CheckBox) itemLayout.findViewById(R.id.viewOnlyCheckbox);
    	    	viewChk.setVisibility(VISIBLE);
    	    	viewChk.setChecked(itemList.get(position).bViewOnlyTure);
    	    	viewChk.setOnCheckedChangeListener(new MyOnCheckedChangeListener(VIEWONLY, position));

    	    	CheckBox visibilityChk = (CheckBox) itemLayout.findViewById(R.id.invisibleCheckbox);
    	    	visibilityChk.setChecked(itemList.get(position).bVisibilityTrue);
    	    	visibilityChk.setVisibility(VISIBLE);
    	    	visibilityChk.setOnCheckedChangeListener(new MyOnCheckedChangeListener(VISIBILITY, position));

    	   }

    	   return itemLayout;
    	}

    	public boolean isEnabled(int position)
    	{
    		// Negative positions such as INVALID_POSITION report disabled; header rows are also
    		// disabled, so they cannot be clicked or selected.
    		if (position < 0 )
    			return false;

    		if (itemList.get(position).type == HEADER_ITEM)
    			return false;
    		else
    			return true;
    	}

    	public long getItemId(int position) {
    		// Ids are positions, so an item's id changes when items are inserted or removed before
    		// it.
    		return position;
    	}

    	public int getCount() {
    		return itemList.size();
    	}

    	public Object getItem(int position) { 
    		if (position >= 0  && position < itemList.size())
    			return itemList.get(position); 
    		else
    			return null;
    	}

    	public void addItem(Item it) { 
    		itemList.add(it); 
    		notifyDataSetChanged();  
    	}

    	public void addItemAt(Item it, int index) {
    		// Any out-of-range index appends: with 3 items, index 5 or -1 both put the item at
    		// position 3.
    		if (index >= itemList.size() || index <0)
    			itemList.add(it);
    		else
    			itemList.add(index, it);
    		notifyDataSetChanged();
    	}

    	public void remove(int index){
    		if (index >= 0) {
    			itemList.remove(index);
    			notifyDataSetChanged();
    		}
    	}

    	public void modify(int index, Item item){
    		if (index >= 0) {
    			// Copies every field into the existing Item rather than replacing it, so the
    			// object at that index stays the same.
    			Item it = itemList.get(index);
    			if (it != null) {
    				it.resId = item.resId;
    				it.text = item.text;
    				it.bDeleteTrue = item.bDeleteTrue;
    				it.bViewOnlyTure = item.bViewOnlyTure;
    				it.bVisibilityTrue = item.bVisibilityTrue;
    				it.bLevelDownTrue = item.bLevelDownTrue;
    				it.bLevelUpTrue = item.bLevelUpTrue;
    				it.bActive = item.bActive;
    				it.id = item.id;
    				it.type = item.type;

    				notifyDataSetChanged();
    			}
    		}
    	}

    	/**
    	 * Copies all fields of src into dst, which need not be in the list, then redraws in case
    	 * dst is shown.
    	 */
    	public void copy(Item src, Item dst){
    		            dst.text = src.text;            dst.bActive = src.bActive;                dst.bDeleteTrue = src.bDeleteTrue;
    		dst.bLevelDownTrue = src.bLevelDownTrue;      dst.bLevelUpTrue = src.bLevelUpTrue;    dst.bViewOnlyTure = src.bViewOnlyTure;
    		dst.bVisibilityTrue = src.bVisibilityTrue;    dst.id = src.id;                        dst.resId = src.resId;
    		dst.type = src.type;
    		notifyDataSetChanged();
    	}

    	public void removeAll(){
    		itemList.clear();
    		notifyDataSetChanged();
    	}

    	/**
    	 * Binds one checkbox to one option type and one row position; the position is captured
    	 * when getView builds the row, and each notifyDataSetChanged rebuilds the rows with fresh
    	 * listeners.
    	 */
    	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    		private int position = -1;
    		private int type = -1;

    		public MyOnCheckedChangeListener(int optionType, int pos) {
    			position = pos;
    			type = optionType;
    		}

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			// While the list view is disabled, the flag is left unchanged and no callback
    			// fires.
    			if (GenericMenuListView.this.isEnabled()) {
    				Item item = itemList.get(position);
    				if (item != null) {
    					switch(type) {
    					case VISIBILITY:
    						item.bVisibilityTrue = isChecked;
    						break;
    					case VIEWONLY:
    						item.bViewOnlyTure = isChecked;
    						break;
    					case DELETE:
    						item.bDeleteTrue = isChecked;
    						break;
    					case LEVELDOWN:
    						item.bLevelDownTrue = isChecked;
    						break;
    					case LEVELUP:
    						item.bLevelUpTrue = isChecked;
    						break;
    					default:
    						break;
    					}
    					// Reports the change with this view as parent, the checkbox as view and
    					// the option type as id.
    					if (mExtendedItemClickListener != null)
    						mExtendedItemClickListener.OnExtendedItemClickListener(GenericMenuListView.this, buttonView, position, type);
    				}    				
    			}
    		}
    	}

    	/**
    	 * Returns the index of the first LAYER_ITEM, or -1 when there is none, in which case every
    	 * layer row shows its up checkbox.
    	 */
    	private int getFirstLayerIndex() {
    		int index = -1;
    		for (int i = 0; i < itemList.size(); i++) {
    			if (itemList.get(i).type == LAYER_ITEM) {
    				index = i;
    				break;
    			}
    		}
    		return index;
    	}
    }
}
