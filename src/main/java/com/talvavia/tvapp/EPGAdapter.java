/*
 * Fills rows of the epg_item layout with a programme's time, name and optional description from
 * maps keyed by the ITEM_EPG_ constants. Only the selected row is highlighted and shows its
 * description; the others hide it. getView reuses a ViewHolder stored in the row tag for recycled
 * rows.
 */
package com.talvavia.tvapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class EPGAdapter extends SimpleAdapter
{
    private static final String TAG = "EPGAdapter";
    
    /**
     * Row map keys: time and content must be present in every map, because getView calls toString
     * on them; the description may be missing.
     */
    public static final String ITEM_EPG_TIME = "epg_time";
    public static final String ITEM_EPG_CONTENT = "epg_content";
    public static final String ITEM_EPG_DESC = "epg_description";
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    private SimpleAdapter.ViewBinder mViewBinder;

    private LayoutInflater mInflater;

    /**
     * Position of the expanded, highlighted row; -1 means none.
     */
    private int mSelected = -1;
    
	public EPGAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    /**
     * Only records the position; the list must be redrawn for the change to appear.
     */
    public void setSelected(int index)
    {
    	mSelected = index;
    }
    
    public int getSelected()
    {
    	return mSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder = null;
        View view = convertView;
        // New rows get a new holder stored in their tag, and recycled rows take the holder from
        // their tag.
        if(convertView == null)
        {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.epg_item, null);
                view.setTag(holder);
        }
        else
                holder = (ViewHolder) convertView.getTag();
         
        // The lookups run on every call, so the holder fields always point at this row's views.
        holder.layoutItem = (LinearLayout) view.findViewById(R.id.layout_epg_item_top);
        holder.textTime    = (TextView) view.findViewById(R.id.text_epg_time);
        holder.textName = (TextView) view.findViewById(R.id.text_epg_name);
        holder.textDesc = (TextView) view.findViewById(R.id.text_epg_desc);
        
        holder.textTime.setText(mData.get(position).get(ITEM_EPG_TIME).toString());
        holder.textName.setText(mData.get(position).get(ITEM_EPG_CONTENT).toString());
        // A missing description is shown as empty text rather than keeping text from a recycled
        // row.
        if (mData.get(position).get(ITEM_EPG_DESC) != null)
        	holder.textDesc.setText(mData.get(position).get(ITEM_EPG_DESC).toString());
        else
        	holder.textDesc.setText("");
        // With mSelected 2, only row 2 shows its description; every other row hides it, so the
        // rows have different heights.
        if (position == mSelected)
        {
        	holder.layoutItem.setBackgroundResource(R.drawable.epg_item_selected);
        	// Marks the name as selected, which a TextView set to marquee ellipsizing uses to
        	// start scrolling long text.
        	holder.textName.setSelected(true);
        	holder.textDesc.setVisibility(View.VISIBLE);
        }
        else
        {		
        	holder.layoutItem.setBackgroundResource(R.color.transparent);
        	holder.textName.setSelected(false);
        	holder.textDesc.setVisibility(View.GONE);
        }

        return view;
    }
    
    /**
     * Holds the four views of one epg_item row; the holder is stored in the row's tag.
     */
    public class ViewHolder {
        
        public LinearLayout layoutItem;
        public TextView textTime;
        public TextView textName;
        public TextView textDesc;
}
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View v;
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);

            final int[] to = mTo;
            final int count = to.length;
            final View[] holder = new View[count];

            for (int i = 0; i < count; i++) {
                holder[i] = v.findViewById(to[i]);
            }

            v.setTag(holder);
        } else {
            v = convertView;
        }

        bindView(position, v);

        return v;
    }

    private void bindView(int position, View view) {
        final Map dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = mViewBinder;
        final View[] holder = (View[]) view.getTag();
        final String[] from = mFrom;

        final int count = mTo.length;
        
        if (mSelected == position)
        {
        	view.setBackgroundResource(R.drawable.channel_item_selected);
        }

        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    if (v instanceof LinearLayout) {
                            v.setBackgroundColor(Color.TRANSPARENT);
                    } 
                    else if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        if (data instanceof Integer) {
                            setViewImage((ImageView) v, (Integer) data);
                        } else if (data instanceof Bitmap) {
                            setViewImage((ImageView) v, (Bitmap) data);
                        }
                    } else {
                        throw new IllegalStateException(v.getClass().getName() +
                                " is not a " +
                                " view that can be bounds by this SimpleAdapter");
                    }
                }
            }
        }
    }
    
    @Override
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }
    
    public void setViewImage(ImageView v, Bitmap bm) {
        v.setImageBitmap(bm);
    }

}
