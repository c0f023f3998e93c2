/*
 * Media page that lists the files of one external-storage folder, sorted by name, through an
 * ArrayAdapter wrapping mArrayMedia. A row click only starts the delete round trip through the
 * activity. Deletion happens in showDialog's confirm button, which then lists the folder again.
 * The list is refilled in place, so the adapter always shows the current contents.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Evtatro.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Media page: the recordings in <external storage>/PADTV_HD_media. A click on one asks to delete
 * it: the name goes out as MainActivity.ACTION_MEDIA_DELETE, and the activity hands it back to
 * showDialog.
 */
public class MediaFragment extends Fragment {

	private final String PATH_MEDIA = "PADTV_HD_media";

	private LinearLayout mLayoutMedia;
	/**
	 * The adapter wraps this exact list, so refreshMediaList must clear and refill it rather than
	 * assign a new one.
	 */
	private ArrayList<String> mArrayMedia = new ArrayList<String>();
	private ArrayAdapter<String> mAdapterMedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media, container, false);
		mLayoutMedia = (LinearLayout) view.findViewById(R.id.layout_media);
		ListView listMedia = (ListView) view.findViewById(R.id.list_media);
		mAdapterMedia = new ArrayAdapter<String>(getActivity(), R.layout.text_item, mArrayMedia);
		listMedia.setAdapter(mAdapterMedia);
		listMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.ACTION_MEDIA_DELETE);
				// The position indexes mArrayMedia directly, which matches the rows because the
				// adapter shows that list in order.
				intent.putExtra("media_name", mArrayMedia.get(position));
				getActivity().sendBroadcast(intent);
			}
		});
		return view;
	}

	private File getMediaDir() {
		// Listing and deleting both resolve names against this folder, so a listed name maps back
		// to the same file.
		return new File(Environment.getExternalStorageDirectory(), PATH_MEDIA);
	}

	/**
	 * Lists the recordings again, by name.
	 */
	private void refreshMediaList() {
		mArrayMedia.clear();
		// Null when the folder is missing or unreadable; the list then stays empty instead of
		// failing.
		String[] names = getMediaDir().list();
		if (names != null) {
			// Natural String order puts uppercase before lowercase, e.g. "Z.ts" sorts before
			// "a.ts".
			Arrays.sort(names);
			mArrayMedia.addAll(Arrays.asList(names));
		}
		LogUtils.d(LogUtils.TAG, "MediaFragment--refreshMediaList size=" + mArrayMedia.size());
		// The adapter already holds mArrayMedia, so it only needs to be told to redraw.
		mAdapterMedia.notifyDataSetChanged();
	}

	public void showMediaFragment() {
		refreshMediaList();
		mLayoutMedia.setVisibility(View.VISIBLE);
		mLayoutMedia.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
	}

	public void hideMediaFragment() {
		mLayoutMedia.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
		mLayoutMedia.setVisibility(View.GONE);
	}

	/**
	 * Type 0 with "media_name": asks in a DeleteDialog, then deletes that recording and lists
	 * again.
	 */
	public void showDialog(Bundle bundle) {
		if (bundle.getInt("type") != 0)
			return;
		final String name = bundle.getString("media_name");
		final DeleteDialog dialog = new DeleteDialog(getActivity());
		dialog.setContentView(R.layout.delete_dialog);
		((TextView) dialog.findViewById(R.id.text_delete)).setText(getString(R.string.media_delete, name));
		dialog.findViewById(R.id.button_delete_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// File.delete returns false instead of throwing when the file can't be removed.
				// The list is refreshed either way so it matches the folder.
				boolean deleted = new File(getMediaDir(), name).delete();
				LogUtils.d(LogUtils.TAG, "MediaFragment--delete " + name + " deleted=" + deleted);
				refreshMediaList();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.button_delete_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// show returns at once; the file is deleted only when the yes button is clicked.
		dialog.show();
	}
}
