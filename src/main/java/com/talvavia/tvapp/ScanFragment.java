/*
 * Shows and stores the scan settings and starts a channel scan. onCreateView reads the saved
 * country and frequency positions and fetches the country list from the hosting MainActivity. It
 * wires both lists and all three buttons to two shared listeners. Picking a row in either list
 * updates mCountry or mFreq, commits both to preferences and relabels the buttons. The start
 * button turns the choice into an int array of frequencies and passes it to the activity's DVB
 * client; the public update methods then drive the progress bar, the frequency text and the
 * channel count, while mIsStartScan tracks whether a scan is running.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Evtatro.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scan page of the settings: the country, the frequency (all of the country's or one of them),
 * and the start control that asks the tuner to scan. The choices are kept in the "config"
 * preferences: the country's position in the list and the frequency's (0 = all, n = the nth).
 */
public class ScanFragment extends Fragment {

	private final String SHARE_FILE = "config";
	private final String SHARE_COUNTRY = "share_country";
	private final String SHARE_FREQ = "share_freq";

	private Button mBtnCountry;
	private Button mBtnFreq;
	private Button mBtnStart;
	private ListView mListCountry;
	private ListView mListFreq;
	private LinearLayout mLayoutProgress;
	private ProgressBar mProgressScan;
	private TextView mTextScanFreq;
	private TextView mTextChannelNum;

	private ArrayList<HashMap<String, Object>> mArrayCountry;
	private CountryAdapter mAdapterCountry;
	/**
	 * Index into mArrayCountry; every lookup through getCountryFreqs and showChoices assumes it
	 * lies within the list.
	 */
	private int mCountry;
	/**
	 * 0 selects every frequency of the country; n selects getCountryFreqs()[n - 1].
	 */
	private int mFreq;
	private boolean mIsStartScan = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scan, container, false);
		mBtnCountry = (Button) view.findViewById(R.id.button_scan_country);
		mBtnFreq = (Button) view.findViewById(R.id.button_scan_freq);
		mBtnStart = (Button) view.findViewById(R.id.button_scan_start);
		mListCountry = (ListView) view.findViewById(R.id.list_country);
		mListFreq = (ListView) view.findViewById(R.id.list_freq);
		mLayoutProgress = (LinearLayout) view.findViewById(R.id.layout_scan_progress);
		mProgressScan = (ProgressBar) view.findViewById(R.id.progress_scan);
		mTextScanFreq = (TextView) view.findViewById(R.id.text_scan_freq);
		mTextChannelNum = (TextView) view.findViewById(R.id.text_scan_channels);

		// Both saved positions default to 0, the first country with all of its frequencies.
		SharedPreferences share = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		mCountry = share.getInt(SHARE_COUNTRY, 0);
		mFreq = share.getInt(SHARE_FREQ, 0);
		mArrayCountry = ((MainActivity) getActivity()).mAssetsUtil.getCountryList();
		mAdapterCountry = new CountryAdapter(getActivity(), mArrayCountry, R.layout.text_item,
				new String[] { CountryAdapter.ITEM_COUNTRY_NAME }, new int[] { R.id.text_item });
		mAdapterCountry.setSelected(mCountry);
		mListCountry.setAdapter(mAdapterCountry);
		mListCountry.setOnItemClickListener(mItemClickListener);
		mListFreq.setOnItemClickListener(mItemClickListener);
		mBtnCountry.setOnClickListener(mClickListener);
		mBtnFreq.setOnClickListener(mClickListener);
		mBtnStart.setOnClickListener(mClickListener);
		showChoices();
		return view;
	}

	private int[] getCountryFreqs() {
		// The map's "country_freqs" value is cast to int[], so any other type stored there fails
		// with ClassCastException.
		return (int[]) mArrayCountry.get(mCountry).get("country_freqs");
	}

	private void showChoices() {
		mBtnCountry.setText(mArrayCountry.get(mCountry).get(CountryAdapter.ITEM_COUNTRY_NAME).toString());
		// With mFreq 2 and frequencies {177000, 189000, ...} the label formats 189000, the entry
		// at index 1.
		mBtnFreq.setText(mFreq == 0 ? getString(R.string.scan_all_freqs)
				: getString(R.string.scan_freq, getCountryFreqs()[mFreq - 1]));
	}

	private void saveChoices() {
		getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE).edit()
				.putInt(SHARE_COUNTRY, mCountry).putInt(SHARE_FREQ, mFreq).commit();
		showChoices();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_scan_country) {
				hideFreqList();
				mListCountry.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.button_scan_freq) {
				hideCountryList();
				ArrayList<String> freqs = new ArrayList<String>();
				// Row 0 is the "all" entry, so a row's position equals the mFreq value it stands
				// for and the item listener can store it unchanged.
				freqs.add(getString(R.string.scan_all_freqs));
				for (int freq : getCountryFreqs())
					freqs.add(getString(R.string.scan_freq, freq));
				// The adapter is rebuilt on every open, so the rows always follow the currently
				// chosen country.
				mListFreq.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.text_item, freqs));
				mListFreq.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.button_scan_start) {
				int[] freqs = getCountryFreqs();
				// A single chosen frequency is wrapped in a one-element array, so the client
				// always receives an array; with mFreq 0 the whole country array goes through.
				if (mFreq != 0)
					freqs = new int[] { freqs[mFreq - 1] };
				LogUtils.d(LogUtils.TAG, "ScanFragment--onClick start freqs=" + freqs.length);
				hideCountryList();
				hideFreqList();
				// Set before the client call and cleared only by ScanFinished or hideStartFreq.
				mIsStartScan = true;
				mBtnStart.setVisibility(View.GONE);
				// Progress, frequency text and count are reset so a previous scan's figures don't
				// show under the new one.
				mProgressScan.setProgress(0);
				mTextScanFreq.setText("");
				UpdateScanChannelNum(0);
				mLayoutProgress.setVisibility(View.VISIBLE);
				((MainActivity) getActivity()).mDVBClient.startSeachChannel(freqs);
			}
		}
	};

	/**
	 * A new country starts with all of its frequencies.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent == mListCountry) {
				mCountry = position;
				// The previous index could exceed the new country's frequency count and break
				// getCountryFreqs()[mFreq - 1] in showChoices.
				mFreq = 0;
				mAdapterCountry.setSelected(position);
				// setSelected alone doesn't redraw; this refreshes the list with the new
				// selection.
				mAdapterCountry.notifyDataSetChanged();
				hideCountryList();
			} else {
				mFreq = position;
				hideFreqList();
			}
			// Both branches commit synchronously and then relabel the two buttons.
			saveChoices();
		}
	};

	public boolean isStartScan() {
		return mIsStartScan;
	}

	/**
	 * progress is the percentage done, text the frequency being scanned.
	 */
	public void UpdateScanProgress(int progress, String text) {
		mProgressScan.setProgress(progress);
		mTextScanFreq.setText(text);
	}

	public void UpdateScanChannelNum(int num) {
		mTextChannelNum.setText(getString(R.string.scan_channels, num));
	}

	/**
	 * The found channels' count stays on the page; the start control comes back.
	 */
	public void ScanFinished() {
		mIsStartScan = false;
		// The bar is forced to 100 whatever progress was last reported, and the progress layout
		// stays visible with the final count.
		mProgressScan.setProgress(100);
		mTextScanFreq.setText(R.string.scan_finished);
		mBtnStart.setVisibility(View.VISIBLE);
	}

	public void hideCountryList() {
		mListCountry.setVisibility(View.GONE);
	}

	public void hideFreqList() {
		mListFreq.setVisibility(View.GONE);
	}

	/**
	 * After a stopped scan: the progress goes away and the start control comes back.
	 */
	public void hideStartFreq() {
		mIsStartScan = false;
		mLayoutProgress.setVisibility(View.GONE);
		mBtnStart.setVisibility(View.VISIBLE);
	}
}
