/*
 * Programme guide page backed by MainActivity's DVB client and the event table of a content
 * provider. showEpgFragment looks up the current channel's service and transport-stream ids, then
 * queries the events that end at or after the client's UTC clock. Each event becomes a time span,
 * name and description for EPGAdapter. onCreateView must run before show or hide, since both use
 * the views it finds.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Evtatro.tvservice.DVBClient;
import com.Evtatro.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Programme guide page: the current channel's events that have not ended yet, in start order. A
 * click selects a row, which then shows its description.
 */
public class EpgFragment extends Fragment {

	private LinearLayout mLayoutEpg;
	private TextView mTextTitle;
	private ListView mListEpg;
	private EPGAdapter mAdapterEpg;
	private ArrayList<HashMap<String, Object>> mArrayEpg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.epg, container, false);
		mLayoutEpg = (LinearLayout) view.findViewById(R.id.layout_epg);
		mTextTitle = (TextView) view.findViewById(R.id.text_epg_title);
		mListEpg = (ListView) view.findViewById(R.id.list_epg);
		mListEpg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the clicked row; notifyDataSetChanged then redraws the rows so the new
				// selection shows.
				mAdapterEpg.setSelected(position);
				mAdapterEpg.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Reads the guide again on every call, then slides the page in.
	 */
	public void showEpgFragment() {
		// Casts the host straight to MainActivity, so the fragment must be attached to one.
		DVBClient client = ((MainActivity) getActivity()).mDVBClient;
		// A new list on every call, so an empty guide (no channels, or a null cursor) still gets
		// an adapter and clears the old rows.
		mArrayEpg = new ArrayList<HashMap<String, Object>>();
		// With no channels there is no current index to look up, so the guide stays empty.
		if (client.getChannelSize() > 0) {
			int index = client.getCurrentChannelIndex();
			mTextTitle.setText(client.getChannelName(index));
			Bundle bundle = client.get_channel_info(index);
			// Arguments follow the placeholders in order: service id, transport stream id, then
			// now. The end>=now test keeps events that are on now or still to come, including one
			// that ends exactly now.
			String[] args = { String.valueOf(bundle.getInt("ServiceId")),
					String.valueOf(bundle.getInt("ts_id")),
					String.valueOf(client.epg_get_utc_time()) };
			Cursor cur = getActivity().getContentResolver().query(DVBClient.TABLE_EVENT, null,
					"db_srv_id=? and db_ts_id=? and end>=?", args, "start ASC");
			if (cur != null) {
				// HH:mm in the default time zone, so times show as local wall-clock times; one
				// formatter serves every row.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				while (cur.moveToNext()) {
					// start and end are UTC seconds
					long start = cur.getLong(cur.getColumnIndex("start")) * 1000;
					// Seconds times 1000 gives the milliseconds Date expects, e.g. 1,700,000,000
					// becomes 1,700,000,000,000.
					long end = cur.getLong(cur.getColumnIndex("end")) * 1000;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(EPGAdapter.ITEM_EPG_TIME, sdf.format(new Date(start)) + "--"
							+ sdf.format(new Date(end)));
					map.put(EPGAdapter.ITEM_EPG_CONTENT, cur.getString(cur.getColumnIndex("name")));
					map.put(EPGAdapter.ITEM_EPG_DESC, cur.getString(cur.getColumnIndex("description")));
					mArrayEpg.add(map);
				}
				// Closed once every row is copied; the maps hold plain strings, so nothing reads
				// the cursor after this.
				cur.close();
			}
		}
		LogUtils.d(LogUtils.TAG, "EpgFragment--showEpgFragment size=" + mArrayEpg.size());
		// Keys and view ids pair by index: time goes to text_epg_time, name to text_epg_name and
		// description to text_epg_desc.
		mAdapterEpg = new EPGAdapter(getActivity(), mArrayEpg, R.layout.epg_item,
				new String[] { EPGAdapter.ITEM_EPG_TIME, EPGAdapter.ITEM_EPG_CONTENT,
						EPGAdapter.ITEM_EPG_DESC },
				new int[] { R.id.text_epg_time, R.id.text_epg_name, R.id.text_epg_desc });
		mListEpg.setAdapter(mAdapterEpg);
		mLayoutEpg.setVisibility(View.VISIBLE);
		mLayoutEpg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
	}

	public void hideEpgFragment() {
		mLayoutEpg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
		mLayoutEpg.setVisibility(View.GONE);
	}
}
