package com.talvavia.tvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter of the parental rating grid, a cell per value: -1 (the rating doesn't apply to the
 * column) shows nothing, 0 the open lock and 1 the closed lock.
 */
public class ParentControlAdapter extends BaseAdapter {

	private ArrayList<Integer> mData;
	private int mResource;
	private int mImageId;
	private LayoutInflater mInflater;

	/**
	 * In the SimpleAdapter form; a cell has no keyed data, so from is not read, and to[0] is its
	 * image.
	 */
	public ParentControlAdapter(Context context, ArrayList<Integer> data, int resource,
			String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mImageId = to[0];
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		ImageView image = (ImageView) view.findViewById(mImageId);
		int value = mData.get(position);
		if (value == -1)
			image.setImageDrawable(null);
		else
			image.setImageResource(value == 1 ? R.drawable.pg_locked : R.drawable.pg_unlocked);
		return view;
	}
}
