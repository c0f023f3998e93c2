/*
 * Binds a list of country row maps into rows of the given layout, marking one row as selected with
 * a focus background. getView inflates a row on first use and stores the views found for each
 * target id in a View array tag, then bindView fills those views from the row map on every call.
 * Callers choose which keys fill which views through the from and to arrays.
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

public class CountryAdapter extends SimpleAdapter
{
    private static final String TAG = "CountryAdapter";
    
    /**
     * Public keys for country row maps; only keys listed in the from array are bound to views.
     */
    public static final String ITEM_COUNTRY_FLAG = "country_flag";
    public static final String ITEM_COUNTRY_NAME = "country_name";
    public static final String ITEM_COUNTRY_SELECTION = "country_selection";
    public static final String ITEM_COUNTRY_INDEX = "country_index";
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;

    private SimpleAdapter.ViewBinder mViewBinder;

    private LayoutInflater mInflater;

    /**
     * Position drawn with the focus background; -1 means no row is highlighted.
     */
    private int mSelected = -1;
    
	public CountryAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    /**
     * Only records the index; the caller must refresh the list for the highlight to move.
     */
    public void setSelected(int index)
    {
    	mSelected = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return createViewFromResource(position, convertView, parent, mResource);
    }
    
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        View v;
        // The view lookup happens once per inflated row: holder[i] stores the view for to[i] and
        // is reused when the row is recycled.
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
        
        // Set on every bind because recycled rows keep their previous background.
        if (mSelected == position)
        {
        	view.setBackgroundResource(R.drawable.country_item_focus);
        }
        else
        	view.setBackgroundResource(R.drawable.country_item_default);

        for (int i = 0; i < count; i++) {
            final View v = holder[i];
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // A missing value binds as the empty string.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    // A LinearLayout target receives no data; it is only made transparent.
                    if (v instanceof LinearLayout) {
                    	v.setBackgroundColor(Color.TRANSPARENT);
                    } 
                    else if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        // Image targets accept a drawable resource id or a Bitmap; other data
                        // types leave the image unchanged.
                        if (data instanceof Integer) {
                            setViewImage((ImageView) v, (Integer) data);
                        } else if (data instanceof Bitmap) {
                            setViewImage((ImageView) v, (Bitmap) data);
                        }
                    } else {
                        // Any view type other than LinearLayout, TextView or ImageView stops
                        // binding with an IllegalStateException.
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
