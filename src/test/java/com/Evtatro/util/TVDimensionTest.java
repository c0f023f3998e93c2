/*
 * Checks TVDimension's per-rating lock table and its blocking decision against a fixed row of six
 * rating abbreviations. Before each test, AssetsUtil loads the assets and the rating list. The
 * first test expects the defaults to be seeded once and a saved row to survive a second
 * initPGList. The second expects a rating to block only when its cell is locked and the
 * "parent_control" preference in "config" is true.
 */
package com.Evtatro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVDimensionTest {
    /**
     * Column keys, in the order used by every getLockStatus and setLockStatus call here.
     */
    private static final String[] ABB = {"TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA"};
    private Application app;
    private AssetsUtil assets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assets = new AssetsUtil(app, app.getFilesDir().getAbsolutePath());
        assets.initAssetsResource();
        assets.initPGList();
    }

    @Test
    public void lockStatusIsSeededOnceAndKept() {
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1}, TVDimension.selectByName(app, 1, "All").getLockStatus(ABB));
        assertArrayEquals(new int[]{-1, 1, -1, -1, -1, -1},
                TVDimension.selectByName(app, 1, "Fantasy violence").getLockStatus(ABB));
        TVDimension.selectByName(app, 1, "Violence").setLockStatus(ABB, new int[]{-1, -1, -1, 0, 0, 1});

        // Reloading must keep the stored "Violence" row rather than reseed it, while an untouched
        // row still shows its default.
        assets.initPGList();
        assertArrayEquals(new int[]{-1, -1, -1, 0, 0, 1}, TVDimension.selectByName(app, 1, "Violence").getLockStatus(ABB));
        assertArrayEquals(new int[]{-1, -1, -1, 1, 1, -1}, TVDimension.selectByName(app, 1, "Dialogue").getLockStatus(ABB));
    }

    @Test
    public void isBlockedFollowsTheLockedCellsAndTheSwitch() {
        TVDimension.selectByName(app, 1, "Violence").setLockStatus(ABB, new int[]{-1, -1, -1, 0, 1, 1});
        TVDimension tvDimension = new TVDimension();
        TVDimension.VChipRating v14 = tvDimension.new VChipRating(1, 2, 4);
        // The parental-control switch is still off, so even a locked cell doesn't block.
        assertFalse(TVDimension.isBlocked(app, v14));

        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("parent_control", true).commit();
        assertTrue(TVDimension.isBlocked(app, v14));
        // With the switch on, these other ratings and a null rating are still expected not to
        // block.
        assertFalse(TVDimension.isBlocked(app, tvDimension.new VChipRating(1, 2, 3)));
        assertFalse(TVDimension.isBlocked(app, tvDimension.new VChipRating(1, 1, 0)));
        assertFalse(TVDimension.isBlocked(app, null));
    }
}
