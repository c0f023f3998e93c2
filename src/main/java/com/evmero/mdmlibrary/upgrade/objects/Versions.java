/*
 * Ordered list of Version elements; getVersions returns the live list itself, not a copy.
 */
package com.evmero.mdmlibrary.upgrade.objects;

import java.util.ArrayList;
import java.util.List;

public class Versions {
    private List<Version> mVersions = new ArrayList<Version>();

    public List<Version> getVersions() {
        return mVersions;
    }

    public void addVersionToList(Version version) {
        mVersions.add(version);
    }
}
