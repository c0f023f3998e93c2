package com.evmero.mdmlibrary.utils;

import android.util.Log;

/**
 * The library's log: one tag for every class, the class named at the start of each message.
 */
public class LogUtils {
    public static final String TAG = "MdmLibrary";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
