package com.Evtatro.util;

import android.util.Log;

/**
 * The TV app's log: one tag for every class, the class named at the start of each message.
 */
public class LogUtils {
    public static final String TAG = "PadTV";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
