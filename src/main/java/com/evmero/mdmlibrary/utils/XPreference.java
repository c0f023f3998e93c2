package com.evmero.mdmlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's stored profile (shared preferences "mdm_profile"): the settings such as "url"
 * (the upgrade server), "mqtt_url" (the broker) and the server's task ids, and the versions being
 * upgraded to. MdmControl.startMDM sets it up.
 */
public class XPreference {
    public static final String PROFILE = "mdm_profile";

    private static SharedPreferences sProfile;

    public static void init(Context context) {
        sProfile = context.getApplicationContext().getSharedPreferences(PROFILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is not set.
     */
    public static String getCustomAppProfile(String key) {
        return getCustomAppProfile(key, "");
    }

    public static String getCustomAppProfile(String key, String defValue) {
        return sProfile.getString(key, defValue);
    }

    /**
     * Keeps the version an app (isApp) or the system is being upgraded to, as
     * "updateVersionApp" or "updateVersionSys".
     */
    public static void setUpdateVersion(boolean isApp, String version) {
        sProfile.edit().putString("updateVersion" + (isApp ? "App" : "Sys"), version).apply();
    }
}
