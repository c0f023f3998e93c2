package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version strings out of build ids and version names: the first run of digits and dots, so
 * "PADTV-V2.1.07-user" holds 2.1.07.
 */
public class FwStringUitls {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private String mVersion;

    public FwStringUitls(String str, Context context) {
        mVersion = getVersion(str);
    }

    public String getVersionString() {
        return mVersion;
    }

    /**
     * Returns "" when the string holds no version.
     */
    public static String getVersion(String str) {
        if (str == null) {
            return "";
        }
        Matcher m = VERSION.matcher(str);
        return m.find() ? m.group() : "";
    }

    /**
     * Compares the versions part by part as numbers (a missing part counts as 0). Returns 1 when
     * newVer is newer than oldVer, 0 when they are equal, -1 otherwise or when one is no version.
     */
    public static int isNewVersion(String oldVer, String newVer) {
        if (!VERSION.matcher(oldVer).matches() || !VERSION.matcher(newVer).matches()) {
            return -1;
        }
        String[] o = oldVer.split("\\.");
        String[] n = newVer.split("\\.");
        for (int i = 0; i < Math.max(o.length, n.length); i++) {
            long ov = i < o.length ? Long.parseLong(o[i]) : 0;
            long nv = i < n.length ? Long.parseLong(n[i]) : 0;
            if (ov != nv) {
                return nv > ov ? 1 : -1;
            }
        }
        return 0;
    }
}
