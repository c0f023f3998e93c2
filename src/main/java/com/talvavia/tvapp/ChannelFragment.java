/*
 * Shows a channel list that slides in, holding either all channels or only favourites, built from
 * MainActivity's mDVBClient. Beside the selected row it places an expansion panel with favourite
 * and EPG buttons. showChannelFragment rebuilds the row maps on every call and selects the current
 * channel. Scrolling and item clicks keep the panel aligned through setExpasionPosition, which
 * uses mIndexChannel as the first visible row. The host activity must be a MainActivity that
 * implements ChannelListListener, because getActivity() is cast to both, and onCreateView must run
 * before showChannelFragment because it sets every view field.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Evtatro.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelFragment extends Fragment {

	/**
	 * Callbacks to the host activity: the client channel index the user picked, and a request to
	 * show the EPG, sent after this list has been hidden.
	 */
	public interface ChannelListListener {
		public void onChannelSelected(int index);

		public void onShowEPG();
	}

	private static String TAG = "ChannelFragment";

	private RelativeLayout mLayoutChannel;
	private LinearLayout mLayoutExpasion;
	private ImageButton mBtnExFav;
	private ImageButton mBtnExEPG;

	private Button mBtnFav;
	private Button mBtnTV;
	private ListView mListChannel;

	private LinearLayout mLayoutChannelTop;

	/**
	 * First visible list position, kept current by onScroll; setExpasionPosition subtracts it from
	 * a list position to get the child index that getChildAt expects.
	 */
	private int mIndexChannel = 0;
	/**
	 * One map per row; "channel_index" is the client's channel index, which differs from the list
	 * position when only favourites are listed.
	 */
	private ArrayList<HashMap<String, Object>> mArrayChannel;

	/**
	 * Values for mPageID; the code only compares them with each other.
	 */
	private final int PAGE_CHANNEL_LIST = 6;
	private final int PAGE_FAV_LIST = 9;
	private int mPageID;

	private ChannelAdapter mAdapterChannel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel, container, false);

		mIndexChannel = 0;
		mLayoutChannel = (RelativeLayout) view
				.findViewById(R.id.layout_channel);
		mLayoutExpasion = (LinearLayout) view
				.findViewById(R.id.layout_expasion);
		mLayoutChannelTop = (LinearLayout) view
				.findViewById(R.id.layout_channel_top);

		mBtnTV = (Button) view.findViewById(R.id.button_tv);
		mBtnTV.setOnClickListener(mClickListener);

		mBtnFav = (Button) view.findViewById(R.id.button_fav);
		mBtnFav.setOnClickListener(mClickListener);

		mBtnExFav = (ImageButton) view.findViewById(R.id.button_ex_fav);
		mBtnExFav.setOnClickListener(mClickListener);

		mBtnExEPG = (ImageButton) view.findViewById(R.id.button_ex_epg);
		mBtnExEPG.setOnClickListener(mClickListener);

		mListChannel = (ListView) view.findViewById(R.id.list_channel);

		// Both panels start hidden and become visible only through showChannelFragment and
		// setExpasionPosition.
		mLayoutChannel.setVisibility(View.GONE);
		mLayoutExpasion.setVisibility(View.GONE);

		mPageID = PAGE_CHANNEL_LIST;
		return view;
	}

	public void showChannelFragment() {
		if (mPageID == PAGE_FAV_LIST) {
			mLayoutChannelTop.setBackgroundResource(R.drawable.ch_top_bg_fav);
		} else if (mPageID == PAGE_CHANNEL_LIST) {
			mLayoutChannelTop.setBackgroundResource(R.drawable.ch_top_bg_tv);
		}

		mListChannel.setOnItemClickListener(mChannelClickListener);
		// A fresh list and adapter on each call, so switching between the TV and favourites pages
		// never keeps rows from the previous page.
		mArrayChannel = new ArrayList<HashMap<String, Object>>();
		mAdapterChannel = new ChannelAdapter(getActivity(), mArrayChannel,
				R.layout.channel_item, new String[] { "channel_name",
						"channel_fav" }, new int[] { R.id.text_channelname,
						R.id.image_favorite });

		mListChannel.setAdapter(mAdapterChannel);

		int size = ((MainActivity) getActivity()).mDVBClient.getChannelSize();
		LogUtils.d(LogUtils.TAG, "ChannelFragment--showChannelFragment size="
				+ size);

		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String channelName = ((MainActivity) getActivity()).mDVBClient
						.getChannelName(i);
				int isFav = ((MainActivity) getActivity()).mDVBClient
						.getChannelfavor(i);

				LogUtils.d(LogUtils.TAG,
						"ChannelFragment--showChannelFragment mPageID="
								+ mPageID + " PAGE_FAV_LIST=" + PAGE_FAV_LIST
								+ " isFav=" + isFav);
				LogUtils.d(LogUtils.TAG,
						"ChannelFragment--showChannelFragment channelName="
								+ channelName);

				// In favourites mode, rows with a zero flag are dropped, so list positions and
				// channel indices diverge: favourites 2 and 5 become rows 0 and 1.
				if (mPageID == PAGE_FAV_LIST && isFav == 0) {
					continue;
				}

				int icon = setChannelLogo(channelName);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// setChannelLogo returns -1 when the name has no entry in the logo arrays, so the
				// generic channel image is used instead.
				if (icon == -1) {
					icon = R.drawable.image_channel;
					map.put("channel_icon", icon);
				} else {
					map.put("channel_icon", icon);
				}
				map.put("channel_index", i);
				map.put("channel_name", channelName);
				map.put("channel_fav", isFav);
				map.put("channel_hd", R.drawable.res_sd);
				mArrayChannel.add(map);
			}
			int curChannel = ((MainActivity) getActivity()).mDVBClient
					.getCurrentChannelIndex();
			// In favourites mode the current channel is searched for by its stored channel_index,
			// and nothing is selected when it is not a favourite.
			if (mPageID != PAGE_CHANNEL_LIST) {
				if (mArrayChannel != null) {
					LogUtils.d(LogUtils.TAG,
							"ChannelFragment--showChannelFragment mArrayChannel.size()="
									+ mArrayChannel.size());
				}
				for (int i = 0; i < mArrayChannel.size(); i++) {
					int index = (Integer) mArrayChannel.get(i).get(
							"channel_index");
					if (index == curChannel) {
						final int pos = i;
						// Deferred so the list has laid out its new rows first, because
						// setExpasionPosition reads child views and their screen positions; isFav
						// is passed as 1 because every row on this page is a favourite.
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									public void run() {
										setExpasionPosition(pos,
												mIndexChannel, 1);
									}

								}, 10);
						mAdapterChannel.setSelected(i);
						mListChannel.setSelection(i);
						break;
					}
				}
			} else {
				// With no rows filtered, list position equals channel index, so curChannel indexes
				// mArrayChannel directly.
				final int isFav = (Integer) mArrayChannel.get(curChannel).get(
						"channel_fav");
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							public void run() {
								setExpasionPosition(curChannel, mIndexChannel,
										isFav);
							}

						}, 10);
				mAdapterChannel.setSelected(curChannel);
				mListChannel.setSelection(curChannel);
			}
		}

		// While the list moves, the panel is hidden; once it settles, the panel is placed again
		// beside the selected row if one is selected (index not -1).
		mListChannel.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mLayoutExpasion.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					final int index = mAdapterChannel.getSelected();
					LogUtils.d(LogUtils.TAG,
							"ChannelFragment--onScrollStateChanged index="
									+ index + " mIndexChannel="
									+ mIndexChannel);

					if (index != -1) {
						int isFav = (Integer) mArrayChannel.get(index).get(
								"channel_fav");
						LogUtils.d(LogUtils.TAG,
								"ChannelFragment--onScrollStateChanged isFav="
										+ isFav);
						setExpasionPosition(index, mIndexChannel, isFav);
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Tracks the first visible position so later panel placement can turn list
				// positions into child indices.
				mIndexChannel = firstVisibleItem;
			}

		});
		mAdapterChannel.notifyDataSetChanged();
		mLayoutChannel.setVisibility(View.VISIBLE);
		mLayoutChannel.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.left_in));
		// Hides the panel at the end of the call, before any deferred placement posted above can
		// run.
		mLayoutExpasion.setVisibility(View.GONE);
	}

	public void hideChannelFragment() {
		mLayoutChannel.startAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.left_out));
		mLayoutChannel.setVisibility(View.GONE);
		mLayoutExpasion.setVisibility(View.GONE);
	}

	/**
	 * Lowercases the name and strips spaces, so "Sport 1" is compared as "sport1" against
	 * channel_name_array. A match at index i returns the resource at the same index of
	 * channel_id_array, so the two arrays must stay in the same order. The last match wins, and -1
	 * means no match.
	 */
	private int setChannelLogo(String channelName) {
		int res = -1;
		String[] names = getActivity().getResources().getStringArray(
				R.array.channel_name_array);
		String name = channelName.toLowerCase().replaceAll(" ", "");
		Log.d(TAG, "channelName.toLowerCase().trim()=" + name);
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i])) {
				Log.d(TAG, name + "," + names[i]);
				res = getActivity().getResources()
						.obtainTypedArray(R.array.channel_id_array)
						.getResourceId(i, -1);
			}
		}
		return res;
	}

	// Places the expansion panel beside the visible row of the given item.
	private void setExpasionPosition(int curPos, int firstChild, int isFav) {
		// Turns a list position into a child index: position 8 with first visible 5 gives child 3.
		// A position above the first visible row gives a negative result, and the method returns
		// without moving the panel.
		if (curPos != 0 || firstChild != 0) {
			curPos = curPos - firstChild;
			if (curPos < 0)
				return;
		}
		final Rect listRect = new Rect();
		mListChannel.getWindowVisibleDisplayFrame(listRect);
		final int[] listArray = new int[2];
		mListChannel.getLocationOnScreen(listArray);
		final int[] itemArray = new int[2];
		View origView = mListChannel.getChildAt(curPos);
		// A row that is off screen has no child view, so the panel stays as it is.
		if (origView == null)
			return;
		origView.getLocationOnScreen(itemArray);
		if (itemArray[1] < listArray[1]) {
			return;
		}
		// Space from the row's top to the bottom of the visible window; if it is below the
		// channel_list dimension, the panel is not placed there.
		int space = listRect.bottom - itemArray[1];

		if (space < (int) getResources().getDimension(R.dimen.channel_list))
			return;

		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mLayoutExpasion
				.getLayoutParams();
		// Puts the panel's top margin at the row's screen Y, so the panel lines up with the row.
		rl.topMargin = itemArray[1];
		mLayoutExpasion.setLayoutParams(rl);
		// A flag of 1 offers removal and any other value offers adding; setChannelFav keeps the
		// same icons when it toggles.
		if (isFav == 1) {
			mBtnExFav.setImageResource(R.drawable.expasion_fav_remove);
		} else {
			mBtnExFav.setImageResource(R.drawable.expasion_fav_add);
		}
		mLayoutExpasion.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips the favourite flag of the row the adapter has marked as selected, updates the panel
	 * icon, and sends the new flag to mDVBClient using the row's client channel index. The row
	 * stays in the list, even in favourites mode, until showChannelFragment rebuilds it.
	 */
	private void setChannelFav() {
		LogUtils.d(LogUtils.TAG, "ChannelFragment--setChannelFav ");
		int index = mAdapterChannel.getSelected();
		int isFav = 1;
		int oldFav = (Integer) mArrayChannel.get(index).get("channel_fav");
		if (oldFav == 1) {
			isFav = 0;
			mBtnExFav.setImageResource(R.drawable.expasion_fav_add);
		} else {
			isFav = 1;
			mBtnExFav.setImageResource(R.drawable.expasion_fav_remove);
		}

		((MainActivity) getActivity()).mDVBClient.setChannelfavor(
				(Integer) mArrayChannel.get(index).get("channel_index"), isFav);
		// Keeps the row map in step with the client so the list icon and later panel placements
		// show the new flag.
		mArrayChannel.get(index).put("channel_fav", isFav);
		mAdapterChannel.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener mChannelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int index = (Integer) mArrayChannel.get(position).get(
					"channel_index");
			// Clicking the channel already playing does nothing: no panel move, no selection
			// change, no callback.
			if (index == ((MainActivity) getActivity()).mDVBClient
					.getCurrentChannelIndex())
				return;
			int isFav = (Integer) mArrayChannel.get(position)
					.get("channel_fav");
			LogUtils.d(LogUtils.TAG,
					"ChannelFragment--onItemClick isFav=" + isFav);
			setExpasionPosition(position, mIndexChannel, isFav);
			mAdapterChannel.setSelected(position);
			// Redraws every row so the previous selection highlight is cleared; the activity
			// receives the client index, not the list position.
			mAdapterChannel.notifyDataSetInvalidated();
			((ChannelListListener) getActivity()).onChannelSelected(index);
		}

	};

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The TV and favourites buttons set the page and rebuild the list; the panel's EPG
			// button hides this list before asking the activity to show the EPG.
			if (mBtnTV != null && v.getId() == mBtnTV.getId()) {
				if (mPageID != PAGE_CHANNEL_LIST) {
					mPageID = PAGE_CHANNEL_LIST;
				}
				showChannelFragment();
			} else if (mBtnFav != null && v.getId() == mBtnFav.getId()) {
				if (mPageID != PAGE_FAV_LIST) {
					mPageID = PAGE_FAV_LIST;
				}
				showChannelFragment();
			} else if (mBtnExFav != null && v.getId() == mBtnExFav.getId()) {
				LogUtils.d(LogUtils.TAG, "ChannelFragment--onClick ");
				setChannelFav();
			} else if (mBtnExEPG != null && v.getId() == mBtnExEPG.getId()) {
				hideChannelFragment();
				((ChannelListListener) getActivity()).onShowEPG();
			}
		}

	};
}
