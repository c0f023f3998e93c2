/*
 * Loads the native upgrade_download library when the class is first used and exposes its download
 * controls as static native methods.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

public class DownloadUtils {
    static {
        System.loadLibrary("upgrade_download");
    }

    public static native void init();
    public static native void downloadUrl(String url, String path, int num, int id, long start);
    public static native boolean pauseDownload();
    public static native void downloadDestory();
}
