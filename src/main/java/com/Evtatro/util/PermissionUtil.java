package com.Evtatro.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * The runtime permissions the app needs: external storage, for recordings, shared pictures and
 * the log.
 */
public class PermissionUtil {
    private static final int REQUEST_CODE = 1;

    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when activity holds every permission. Otherwise asks for the missing ones, whose answer
     * comes to the activity's onRequestPermissionsResult, and gives false.
     */
    public static boolean checkIfHasPermissions(Activity activity, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        LogUtils.d(LogUtils.TAG, "PermissionUtil--checkIfHasPermissions missing=" + missing);
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * True when every requested permission was granted; an empty answer (a cancelled request) is not.
     */
    public static boolean hasBeGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return grantResults.length > 0;
    }
}
