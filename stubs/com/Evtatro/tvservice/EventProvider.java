/* Stand-in for the TV service's guide table behind DVBClient.TABLE_EVENT: the broadcast's E lines
 * in an in-memory SQLite table (start/end in UTC seconds: the tuner's start plus the offsets), on
 * which the caller's selection and sort order run. */
package com.Evtatro.tvservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class EventProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("create table event (db_srv_id integer, db_ts_id integer, start integer, end integer,"
                + " name text, description text, rrt_ratings text)");
        return true;
    }

    /** Refills the table from the broadcast on air, then runs the query on it. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        mDb.delete("event", null, null);
        for (String[] e : DVBClient.broadcast("E")) {
            long start = DVBClient.sStart + Long.parseLong(e[3]);
            ContentValues values = new ContentValues();
            values.put("db_srv_id", Integer.parseInt(e[1]));
            values.put("db_ts_id", Integer.parseInt(e[2]));
            values.put("start", start);
            values.put("end", start + Long.parseLong(e[4]));
            values.put("name", e[5]);
            values.put("description", e[6]);
            values.put("rrt_ratings", e[7].isEmpty() ? null : e[7]);
            mDb.insert("event", null, values);
        }
        Cursor cursor = mDb.query("event", projection, selection, selectionArgs, null, null, sortOrder);
        // filled now, before a later query refills the table
        cursor.getCount();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
