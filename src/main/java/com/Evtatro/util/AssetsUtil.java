package com.Evtatro.util;

import android.content.Context;
import android.content.res.Resources;

import com.talvavia.tvapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's bundled data. initAssetsResource copies the data files from the assets into path (the
 * files dir); the init methods build the lists the screens show from them and from the settings
 * resources. A data file has one record a line, its fields split by ';'.
 */
public class AssetsUtil {
    /** "country;frequency,frequency,..." in kHz */
    private static final String COUNTRY_FILE = "country.txt";
    /**
     * First line "region;dimension;dimension;...", the grid's columns; then one line per rating,
     * the grid's rows: "abbreviation;status;status;..." per column, -1 where it doesn't apply.
     */
    private static final String PG_FILE = "parental_guidance.txt";
    /** Each setting item's name and icon; the lists take them in the order of their arrays. */
    private static final int[][] SETTING_ITEMS = {
            {R.string.setting_item_scan, R.drawable.setting_scan},
            {R.string.setting_item_parentControl, R.drawable.setting_parent_control},
            {R.string.setting_item_upgrade, R.drawable.setting_upgrade},
            {R.string.setting_item_about, R.drawable.setting_about},
            {R.string.setting_item_exit, R.drawable.setting_exit}};

    private Context mContext;
    private String mPath;
    private ArrayList<HashMap<String, Object>> mCountryList = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mSettingList = new ArrayList<>();

    public AssetsUtil(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    /**
     * Copies the data files from the assets into path, where the init methods read them.
     */
    public void initAssetsResource() {
        for (String name : new String[]{COUNTRY_FILE, PG_FILE}) {
            try (InputStream in = mContext.getAssets().open(name);
                 OutputStream out = new FileOutputStream(new File(mPath, name))) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                LogUtils.d(LogUtils.TAG, "AssetsUtil--initAssetsResource " + name + " " + e);
            }
        }
    }

    /**
     * Rows with "country_name", "country_index" (its position) and "country_freqs" (int[] kHz).
     */
    public void initCountryList() {
        mCountryList.clear();
        for (String[] fields : readRecords(COUNTRY_FILE)) {
            String[] freqs = fields[1].split(",");
            int[] frequencies = new int[freqs.length];
            for (int i = 0; i < freqs.length; i++) {
                frequencies[i] = Integer.parseInt(freqs[i].trim());
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("country_name", fields[0]);
            map.put("country_index", mCountryList.size());
            map.put("country_freqs", frequencies);
            mCountryList.add(map);
        }
    }

    /**
     * Rows with "setting_icon" (drawable id) and "setting_name": type 1 the ATSC items
     * (setting_name_array_atsc), otherwise the DVB-T ones (setting_name_array). The list object
     * stays the same, so a screen holding it sees the new rows.
     */
    public void initSettingList(int type) {
        Resources res = mContext.getResources();
        String[] names = res.getStringArray(type == 1 ? R.array.setting_name_array_atsc : R.array.setting_name_array);
        mSettingList.clear();
        for (String name : names) {
            for (int[] item : SETTING_ITEMS) {
                if (name.equals(res.getString(item[0]))) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("setting_icon", item[1]);
                    map.put("setting_name", name);
                    mSettingList.add(map);
                }
            }
        }
    }

    /**
     * Reads the parental-guidance grid and seeds TVDimension's store with it when that is empty.
     */
    public void initPGList() {
        ArrayList<String[]> records = readRecords(PG_FILE);
        String[] head = records.get(0);
        String[] names = Arrays.copyOfRange(head, 1, head.length);
        String[] abbreviations = new String[records.size() - 1];
        int[][] status = new int[abbreviations.length][names.length];
        for (int row = 0; row < abbreviations.length; row++) {
            String[] fields = records.get(row + 1);
            abbreviations[row] = fields[0];
            for (int column = 0; column < names.length; column++) {
                status[row][column] = Integer.parseInt(fields[column + 1].trim());
            }
        }
        TVDimension.initRatings(mContext, Integer.parseInt(head[0].trim()), names, abbreviations, status);
    }

    public ArrayList<HashMap<String, Object>> getCountryList() {
        return mCountryList;
    }

    public ArrayList<HashMap<String, Object>> getSettingList() {
        return mSettingList;
    }

    /**
     * The non-empty lines of the copied file name, split at ';'.
     */
    private ArrayList<String[]> readRecords(String name) {
        ArrayList<String[]> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(mPath, name)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) records.add(line.split(";"));
            }
        } catch (IOException e) {
            LogUtils.d(LogUtils.TAG, "AssetsUtil--readRecords " + name + " " + e);
        }
        return records;
    }
}
