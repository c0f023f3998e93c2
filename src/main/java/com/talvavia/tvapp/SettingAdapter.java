package com.talvavia.tvapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Settings list adapter (icon and name per row). In the normal mode (0) the selected row is
 * highlighted.
 */
public class SettingAdapter extends SimpleAdapter {

	/**
	 * Position of the selected row; -1 means none.
	 */
	private int mSelected = -1;
	private int mMode = 0;

	public SettingAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	/**
	 * Only stores the position. The caller must notify the adapter to redraw the rows.
	 */
	public void setSelected(int index) {
		mSelected = index;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setBackgroundResource(mMode == 0 && position == mSelected
				? R.drawable.channel_item_selected : R.color.transparent);
		return view;
	}
}
