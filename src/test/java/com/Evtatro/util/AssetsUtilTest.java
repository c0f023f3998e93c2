/*
 * Checks that AssetsUtil fills its setting and country lists from the app's resources and assets
 * under Robolectric. The setting list is fetched once and read after two initSettingList calls, so
 * the test expects that same list object to be refilled in place. Mode 2 follows
 * setting_name_array with the upgrade icon second, and mode 1 follows setting_name_array_atsc with
 * its own icons.
 */
package com.Evtatro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talvavia.tvapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AssetsUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AssetsUtil assets = new AssetsUtil(app, app.getFilesDir().getAbsolutePath());

    @Test
    public void settingListsFollowTheArrays() {
        ArrayList<HashMap<String, Object>> list = assets.getSettingList();
        assets.initSettingList(2);
        assertArrayEquals(app.getResources().getStringArray(R.array.setting_name_array), names(list));
        assertEquals(R.drawable.setting_upgrade, list.get(1).get("setting_icon"));

        assets.initSettingList(1);
        assertArrayEquals(app.getResources().getStringArray(R.array.setting_name_array_atsc), names(list));
        assertEquals(R.drawable.setting_parent_control, list.get(1).get("setting_icon"));
        assertEquals(R.drawable.setting_exit, list.get(4).get("setting_icon"));
    }

    @Test
    public void countryListHasTheFrequencies() {
        // The asset resources are loaded first; the country list is then built from them.
        assets.initAssetsResource();
        assets.initCountryList();
        ArrayList<HashMap<String, Object>> list = assets.getCountryList();
        assertEquals(6, list.size());
        // The last of six entries, whose country_index equals its position 5.
        HashMap<String, Object> us = list.get(5);
        assertEquals("United States", us.get("country_name"));
        assertEquals(5, us.get("country_index"));
        assertArrayEquals(new int[]{177000, 189000, 213000, 473000, 521000, 557000, 587000}, (int[]) us.get("country_freqs"));
    }

    /**
     * Pulls each row's "setting_name" in order, for comparison with a string array.
     */
    private static String[] names(ArrayList<HashMap<String, Object>> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = (String) list.get(i).get("setting_name");
        return names;
    }
}
