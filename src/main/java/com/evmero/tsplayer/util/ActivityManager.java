/*
 * App-wide registry of activities: a singleton made lazily under the class lock keeps them in a
 * plain list, in the order they were added.
 */
package com.evmero.tsplayer.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the app's activities.
 */
public class ActivityManager {
    private static ActivityManager sInstance;
    private ArrayList<Activity> mActivities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }
}
