/*
 * Settings About page: inflates the about layout and fills the version line from the installed
 * package's versionName.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Evtatro.util.LogUtils;

/**
 * About page of the settings: the app's name and version.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		TextView textVersion = (TextView) view.findViewById(R.id.text_about_version);
		try {
			String version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// about_version is a format string that takes the version name. If the lookup throws,
			// the text keeps what the layout set.
			textVersion.setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.d(LogUtils.TAG, "AboutFragment--onCreateView " + e);
		}
		return view;
	}
}
