/*
 * Looks up an installed package through the PackageManager and returns either its version code or
 * its display label.
 */
package com.evmero.mdmlibrary.upgrade.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evmero.mdmlibrary.utils.LogUtils;

public final class ApkInfo {
	private static final String TAG = "ApkInfo";

	public static int getVersionCode(Context context, String packageName) {
		// Stays -1 when the package is not installed, because the NameNotFoundException is only
		// printed.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
			LogUtils.d(LogUtils.TAG, "ApkInfo--getVersionCode versionCode="
					+ versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Passes GET_META_DATA to the lookup. A missing package returns null before
	 * getApplicationLabel is reached, so callers must handle a null label.
	 */
	public static String getApkLable(Context context,String packageName) {
		LogUtils.d(LogUtils.TAG, "ApkInfo--getApkLable packageName="
				+ packageName);
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packageManager.getApplicationLabel(applicationInfo).toString();
	}
}
