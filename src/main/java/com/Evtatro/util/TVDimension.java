package com.Evtatro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A parental-guidance dimension of a region (for region 1, the US TV parental guidelines): one
 * column of the parental-control grid, whose rows are the ratings. Every cell that applies is kept
 * with its lock status (1 locked, 0 unlocked) in a SQLite table, so it survives a restart.
 */
public class TVDimension {
    private static final String TABLE = "rating";
    private static final String SHARE_FILE = "config";
    private static final String SHARE_PARENT_CONTROL = "parent_control";

    private Context mContext;
    private int mRegion;
    /** Column index in the grid */
    private int mDimension;

    public TVDimension() {
    }

    /**
     * A rating as the guide's rrt_ratings carry it: region (1 = US), dimension (the grid column)
     * and value (the grid row).
     */
    public class VChipRating {
        private int mRegion;
        private int mDimension;
        private int mValue;

        public VChipRating(int region, int dimension, int value) {
            mRegion = region;
            mDimension = dimension;
            mValue = value;
        }
    }

    /**
     * The dimension called name in region, or null when the store holds none.
     */
    public static TVDimension selectByName(Context context, int region, String name) {
        int dimension = queryInt(context, "dimension", "region=? and name=?",
                new String[]{String.valueOf(region), name}, -1);
        if (dimension < 0) return null;
        TVDimension tvDimension = new TVDimension();
        tvDimension.mContext = context;
        tvDimension.mRegion = region;
        tvDimension.mDimension = dimension;
        return tvDimension;
    }

    /**
     * The lock status of each rating named in abbreviations: 1 locked, 0 unlocked, -1 where the
     * rating doesn't apply to this dimension.
     */
    public int[] getLockStatus(String[] abbreviations) {
        int[] status = new int[abbreviations.length];
        for (int i = 0; i < abbreviations.length; i++) {
            status[i] = queryInt(mContext, "locked", "region=? and dimension=? and abb=?",
                    new String[]{String.valueOf(mRegion), String.valueOf(mDimension), abbreviations[i]}, -1);
        }
        return status;
    }

    /**
     * Stores the lock status of each rating named in abbreviations. Ratings that don't apply to
     * this dimension have no cell and are left out.
     */
    public void setLockStatus(String[] abbreviations, int[] status) {
        SQLiteOpenHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < abbreviations.length; i++) {
            values.put("locked", status[i]);
            db.update(TABLE, values, "region=? and dimension=? and abb=?",
                    new String[]{String.valueOf(mRegion), String.valueOf(mDimension), abbreviations[i]});
        }
        helper.close();
    }

    /**
     * True when rating's cell is locked and the parental control is switched on (the
     * "parent_control" preference that ParentControlFragment sets). A null rating is not blocked.
     */
    public static boolean isBlocked(Context context, VChipRating rating) {
        if (rating == null || !context.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE)
                .getBoolean(SHARE_PARENT_CONTROL, false)) {
            return false;
        }
        return queryInt(context, "locked", "region=? and dimension=? and value=?", new String[]{
                String.valueOf(rating.mRegion), String.valueOf(rating.mDimension), String.valueOf(rating.mValue)}, 0) == 1;
    }

    /**
     * Fills the store with region's grid when it holds nothing for that region: names are the
     * dimensions (columns), abbreviations the ratings (rows) and status[row][column] the first lock
     * status of each cell, -1 where the rating doesn't apply.
     */
    static void initRatings(Context context, int region, String[] names, String[] abbreviations, int[][] status) {
        if (queryInt(context, "count(*)", "region=?", new String[]{String.valueOf(region)}, 0) > 0) return;
        LogUtils.d(LogUtils.TAG, "TVDimension--initRatings region=" + region);
        SQLiteOpenHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int row = 0; row < abbreviations.length; row++) {
            for (int column = 0; column < names.length; column++) {
                if (status[row][column] < 0) continue;
                ContentValues values = new ContentValues();
                values.put("region", region);
                values.put("dimension", column);
                values.put("name", names[column]);
                values.put("value", row);
                values.put("abb", abbreviations[row]);
                values.put("locked", status[row][column]);
                db.insert(TABLE, null, values);
            }
        }
        helper.close();
    }

    /**
     * The first row's column of the cells matching selection, or none when no cell matches.
     */
    private static int queryInt(Context context, String column, String selection, String[] args, int none) {
        SQLiteOpenHelper helper = new DBHelper(context);
        Cursor cur = helper.getReadableDatabase().query(TABLE, new String[]{column}, selection, args, null, null, null);
        int result = cur.moveToFirst() ? cur.getInt(0) : none;
        cur.close();
        helper.close();
        return result;
    }

    /**
     * One row per grid cell that applies: region, dimension (column) with its name, value (row)
     * with its rating's abbreviation, and the lock status.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "tvdimension.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (region integer, dimension integer, name text,"
                    + " value integer, abb text, locked integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
