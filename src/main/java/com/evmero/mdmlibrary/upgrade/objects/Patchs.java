/*
 * Ordered list of a Version's Patch elements, kept in the order they were added.
 */
package com.evmero.mdmlibrary.upgrade.objects;

import java.util.ArrayList;
import java.util.List;

public class Patchs {
    private List<Patch> mPatchs = new ArrayList<Patch>();

    public List<Patch> getPatchs() {
        return mPatchs;
    }

    public void addPatchToList(Patch patch) {
        mPatchs.add(patch);
    }
}
