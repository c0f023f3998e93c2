package com.talvavia.tvapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Channel list adapter: a row shows the channel name and, when its flag is not 0, the favourite
 * mark. The selected row is highlighted.
 */
public class ChannelAdapter extends SimpleAdapter {

	/**
	 * Position of the selected row; -1 means none.
	 */
	private int mSelected = -1;

	public ChannelAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * Only stores the position. The caller must notify the adapter to redraw the rows.
	 */
	public void setSelected(int index) {
		mSelected = index;
	}

	public int getSelected() {
		return mSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundResource(position == mSelected ? R.drawable.channel_item_selected
				: R.color.transparent);
		return view;
	}

	/**
	 * The only image of a row is the favourite mark, bound to the "channel_fav" flag.
	 */
	@Override
	public void setViewImage(ImageView v, int value) {
		v.setVisibility(value == 0 ? View.INVISIBLE : View.VISIBLE);
	}
}
