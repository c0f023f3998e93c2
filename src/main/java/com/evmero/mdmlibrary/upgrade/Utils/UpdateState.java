package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The upgrade's shared state: where packages are downloaded to, the last messages and error
 * flag of the check, and whether zip checks are skipped (mNoCheck, set for simple upgrades).
 */
public class UpdateState {
    public static final boolean DEBUG = false;

    /** The removable SD card; Recovery keeps its parameter file there. */
    public static String ExternalSdcardPath = "/sdcard";
    /** The package Recovery.saveAISCommand hands to recovery. */
    public static String AIS_RECOVERY_PATH = ExternalSdcardPath + "/update.zip";

    /** "sdcard" downloads to the SD card, anything else to the internal storage. */
    public static String DownloadPath = "internal";
    public static boolean mNoCheck = false;

    private static boolean mError = false;
    private static String mDownloadMsg = "";
    private static String mCheckMsg = "";
    private static String mTitleMsg = "";

    /**
     * Returns the SD card's path when it is mounted, else null.
     */
    public static String getSdcardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(ExternalSdcardPath)))) {
            return ExternalSdcardPath;
        }
        return null;
    }

    /**
     * The folder DownloadPath names: the SD card, or "manger" on the internal storage.
     */
    public static String getFullPathFromConfigPath() {
        if ("sdcard".equalsIgnoreCase(DownloadPath)) {
            return getSdcardPath();
        }
        return new File(Environment.getExternalStorageDirectory(), "manger").getAbsolutePath();
    }

    /**
     * Recovery reads the package from the folder it was downloaded to.
     */
    public static String getRecoveryPath(String path) {
        return path;
    }

    /**
     * The download folder, as named in the no-free-space message.
     */
    public static String getDownloadPathMsg() {
        return getFullPathFromConfigPath();
    }

    public static String getDownloadPathMsg(Context context) {
        return getDownloadPathMsg();
    }

    public static void setError(boolean error) {
        mError = error;
    }

    public static void setDownloadMsg(String msg) {
        mDownloadMsg = msg;
    }

    public static void setCheckMsg(String msg) {
        mCheckMsg = msg;
    }

    public static void setTitleMsg(String msg) {
        mTitleMsg = msg;
    }
}
