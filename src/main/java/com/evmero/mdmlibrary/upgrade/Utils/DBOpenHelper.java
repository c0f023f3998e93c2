/*
 * Keeps the upgrade data in a local SQLite database. onCreate builds the Firmware, Patch, Prompt
 * and Download tables, and the other methods read and write rows by table name. Every query or
 * write method opens its own connection with getReadableDatabase or getWritableDatabase and closes
 * it before returning, so no connection stays open between calls. getDataFromDB turns Firmware,
 * Download and Prompt rows into Versions, DownloadInfo and Prompts objects by column position, so
 * it depends on the column order fixed in onCreate.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.objects.Firmware;
import com.evmero.mdmlibrary.upgrade.objects.Prompt;
import com.evmero.mdmlibrary.upgrade.objects.Prompts;
import com.evmero.mdmlibrary.upgrade.objects.Version;
import com.evmero.mdmlibrary.upgrade.objects.Versions;

/**
 * 创建数据库数据库，存储升级相关的数据
 */

public class DBOpenHelper extends SQLiteOpenHelper{

	/**
	 * Log tag for the CREATE TABLE statements that are printed when UpdateState.DEBUG is set.
	 */
	private static final String TAG = "DBOpenHelper";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * drops the four tables and all their rows.
	 */
	public final static int VERSION=1;
	/**
	 * File name of the database in the app's database directory.
	 */
	public final static String DBNAME="update.db";
	public final static String TABLE_FIRMWARE="Firmware";
	public final static String TABLE_PATCH="Patch";
	public final static String TABLE_DOWNLOAD="Download";
	public final static String TABLE_PROMPT="Prompt";
	public final static String TABlE_PAYLOAD = "Payload";
	public final static String TABlE_APPLIST = "AppList";
	public final static String TABLE_DEVICE = "Device";
	public final static String TABLE_MARKET = "Market";
	
	//字段
	public final static String TAB_ID="APPID";
	public final static String TAB_Name="Name";
	public final static String TAB_Version="Version";
	public final static String TAB_Attribute="Attribute";
	public final static String TAB_CustomerId="CustomerId";
	public final static String TAB_URL="URL";
	public final static String TAB_MD5="MD5";
	public final static String TAB_Format="Format";
	public final static String TAB_Size="Size";
	public final static String TAB_DownloadPath="DownloadPath";
	public final static String TAB_SizeInKB = "SizeInKB";
	
	public final static String TAB_TreadID="TreadID";
	public final static String TAB_Type="Type";
	public final static String TAB_Path="Path";
	public final static String TAB_RecoveryPath="RecoveryPath";
	public final static String TAB_DownloadedLen="DownloadedLen";
	public final static String TAB_DownloadLen="DownloadLen";

	public final static String TAB_Package="Package";
	public final static String TAB_Prompt="Prompt";
	
	public final static String TAB_DefaultDownloadKey="DefaultDownloadKey";
	public final static String TAB_DownloadKey="DownloadKey";
	
	public final static String TAB_Installed="Installed";
	
	public final static String TAB_Language="Language";
	/**
	 * These three are values, not column names, unlike the TAB_ constants around them.
	 */
	public final static String TYPE_FIRMWARE="Firmware";
	public final static String TYPE_PATCH="Patch";
	public final static String TYPE_SPI="Spi";
	
	public final static String TAB_SN = "SN";
	public final static String TAB_BoardName = "BoardName";
	public final static String TAB_HWVerion = "HwVersion";
	public final static String TAB_UbootVerion = "UbootVersion";
	public final static String TAB_RecoveryVersion = "RecoveryVersion";
	public final static String TAB_PandigitalSku = "PandigitalSku";
	public final static String TAB_MemorySize = "MemorySize";
	public final static String TAB_State = "State";

    /**
     * Constructing the helper does not open or create the file. onCreate runs on the first
     * getReadableDatabase or getWritableDatabase call that finds no database.
     */
    public DBOpenHelper(Context ctx) {
        super(ctx, DBNAME, null, VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column positions matter: after id (0) come APPID 1, Name 2, Version 3, Attribute 4,
		// CustomerId 5, URL 6, MD5 7 and SizeInKB 8, which are the indices getDataFromDB reads.
		// Format, DownloadPath and Size (9 to 11) are stored but not read back there. Every column
		// is text.
		String firmwareStr="CREATE TABLE IF NOT EXISTS Firmware (id "
				+ "integer primary key autoincrement, "+TAB_ID+" varchar(100), "
						+TAB_Name+" varchar(100), "
						+TAB_Version+" varchar(100), "
								+TAB_Attribute+" varchar(100), "
										+TAB_CustomerId+" varchar(100), "
												+TAB_URL+" varchar(100), "												
														+TAB_MD5+" varchar(100), "
																+TAB_SizeInKB+" varchar(100), "
																		+TAB_Format+" varchar(100), "
												+TAB_DownloadPath+" varchar(100), "
						+TAB_Size+" varchar(100))";
	    // The SQL is printed only in debug builds of the upgrade state. execSQL below runs either
	    // way.
	    if (UpdateState.DEBUG) {
	    	Log.d(TAG, "Firmware, sql is " + firmwareStr);
		}
		db.execSQL(firmwareStr);

        // Same kind of columns as Firmware but without CustomerId and in a different order, so
        // Firmware's read indices do not fit this table.
        String patchStr="CREATE TABLE IF NOT EXISTS Patch (id "
                + "integer primary key autoincrement, "+TAB_ID+" varchar(100), "
						+TAB_Name+" varchar(100), "
										+TAB_Version+" varchar(100), "
												+TAB_URL+" varchar(100), "
														+TAB_MD5+" varchar(100), "
																+TAB_Attribute+" varchar(100), "
																		+TAB_SizeInKB+" varchar(100), "
																			+TAB_Format+" varchar(100), "
																				+TAB_DownloadPath+" varchar(100), "
                                    +TAB_Size+" varchar(100))";
	    if (UpdateState.DEBUG) {
	      Log.d(TAG, "Patch, sql is " + patchStr);
        }
		db.execSQL(patchStr);
	        
        // Positions read back by getDataFromDB: APPID 1, CustomerId 2, Language 3, Prompt 4.
        String promptStr = "CREATE TABLE IF NOT EXISTS Prompt (id "
                + "integer primary key autoincrement, " + TAB_ID + " varchar(100),"
				+ TAB_CustomerId + " varchar(100)," + TAB_Language + " varchar(1000), " + TAB_Prompt + " varchar(100))";
	    if (UpdateState.DEBUG) {
	      Log.d(TAG, "Patch, sql is " + promptStr);
		}
        db.execSQL(promptStr);

        // Positions read back by getDataFromDB: APPID 1, CustomerId 2, Version 3, Attribute 4, URL
        // 5, Name 6, MD5 7, Path 8, RecoveryPath 9, Type 11, DownloadedLen 13, DownloadLen 14. The
        // byte counts are stored as text and parsed into longs on read.
        String downloadStr = "CREATE TABLE IF NOT EXISTS Download (id "
                + "integer primary key autoincrement, " + TAB_ID
                        + " varchar(100)," + TAB_CustomerId
                            + " varchar(100)," + TAB_Version
							    + " varchar(100)," + TAB_Attribute
							        + " varchar(100)," + TAB_URL
                                        + " varchar(100), " + TAB_Name
																+ " varchar(100), " + TAB_MD5
																		+ " varchar(100), " + TAB_Path
																				+ " varchar(100), " + TAB_RecoveryPath
																						+ " varchar(100), " + TAB_TreadID
																								+ " varchar(100), " + TAB_Type
																										+ " varchar(100), " + TAB_Format
																												+ " varchar(100), " + TAB_DownloadedLen
																														+ " varchar(100), " + TAB_DownloadLen
        																										+ " varchar(100))";
	    if (UpdateState.DEBUG) {
	      Log.d(TAG, "Download, sql is " + downloadStr);
		}
        db.execSQL(downloadStr);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the four tables onCreate builds, so an upgrade discards any stored download
		// progress, firmware list and prompts.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRMWARE);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATCH);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMPT);
		// Recreates the empty tables with the current schema.
		onCreate(db);
	}
	
	/**
	 * Returns true if the named table holds at least one row.
	 */
	public boolean isTabHasContent(String tab) {
		boolean reslut = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// The table name is put straight into the SQL text, so it must name an existing table or
		// rawQuery throws.
		Cursor cursor = db.rawQuery("select * from " + tab, null);
		try {
			// moveToFirst returns false on an empty result, so an empty table gives false.
			reslut = cursor.moveToFirst();
		} finally {
			// The finally block closes the cursor and the connection even if moveToFirst throws.
			cursor.close();
			db.close();
		}
		return reslut;
	}
	
	/**
	 * Returns a Versions for Firmware, a DownloadInfo for Download, a Prompts for Prompt, and null
	 * for any other table name, so callers cast the result to match the name they passed. An empty
	 * table still yields an empty Versions or Prompts, or a DownloadInfo with no fields set.
	 */
	public Object getDataFromDB(String tab) {
        Object info = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from " + tab;
        Cursor cursor = db.rawQuery(sql, null);
        // tab must not be null, since equals is called on it. Matching is exact and case-sensitive
        // against the table constants.
        if (tab.equals(TABLE_FIRMWARE)) {
            info = new Versions();
            if (cursor.moveToFirst()) {
                try {
                    do {
                        // One Version wrapping one Firmware per row, in the order the query
                        // returns them.
                        Version version = new Version();
                        Firmware firmware = new Firmware();
                        // Indices follow the Firmware column order from onCreate: APPID, Name,
                        // Version, Attribute, CustomerId, URL, MD5, SizeInKB.
                        firmware.setId(cursor.getString(1));
                        firmware.setName(cursor.getString(2));
                        firmware.setVersion(cursor.getString(3));
                        firmware.setAttribute(cursor.getString(4));
                        firmware.setCustomerId(cursor.getString(5));
                        firmware.setURL(cursor.getString(6));
                        firmware.setMD5(cursor.getString(7));
                        firmware.setSizeInKB(cursor.getString(8));
                        version.setFirmware(firmware);
                        ((Versions)info).addVersionToList(version);
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            }
        } else if (tab.equals(TABLE_DOWNLOAD)) {
            info = new DownloadInfo();
            // only the first download record is read
            if (cursor.moveToFirst()) {
                // Columns 10 (TreadID) and 12 (Format) are skipped. For the lengths, stored text
                // "null" or "" becomes 0, and anything else goes through Long.parseLong, so
                // "1048576" becomes 1048576.
                try {
                    ((DownloadInfo)info).setId(cursor.getString(1));
                    ((DownloadInfo)info).setCustomerId(cursor.getString(2));
                    ((DownloadInfo)info).setVersion(cursor.getString(3));
                    ((DownloadInfo)info).setAttribute(cursor.getString(4));
                    ((DownloadInfo)info).setURL(cursor.getString(5));
                    ((DownloadInfo)info).setName(cursor.getString(6));
                    ((DownloadInfo)info).setMD5(cursor.getString(7));
                    ((DownloadInfo)info).setDownloadPath(cursor.getString(8));
                    ((DownloadInfo)info).setRecoveryPath(cursor.getString(9));
                    ((DownloadInfo)info).setFileType(cursor.getString(11));
					((DownloadInfo)info).setDownloadedLen((cursor.getString(13).equals("null") || cursor.getString(13).equals("")) ? 0 : Long.parseLong(cursor.getString(13)));
					((DownloadInfo)info).setDownloadLen((cursor.getString(14).equals("null") || cursor.getString(14).equals("")) ? 0 : Long.parseLong(cursor.getString(14)));
                } finally {
                    cursor.close();
                }
            }
        } else if (tab.equals(TABLE_PROMPT)) {
			// Builds one Prompt per row (APPID, CustomerId, Language, Prompt text), so one APPID
			// can have several rows, for example one per language.
			info = new Prompts();
			if (cursor.moveToFirst()) {
				try {
					do {
                        Prompt prompt = new Prompt();
						prompt.setAppId(cursor.getString(1));
						prompt.setCustomID(cursor.getString(2));
						prompt.setLanguage(cursor.getString(3));
						prompt.setDBMsg(cursor.getString(4));
						((Prompts)info).addPromptToList(prompt);
					} while(cursor.moveToNext());
				} finally {
					cursor.close();
				}
			}
		}
		// Closes the cursor (again, where a branch closed it) and the connection opened above, so the
		// returned objects hold no database resources.
		cursor.close();
		db.close();
        return info;
    }
	  
    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. Column names in values must
     * match the table's columns.
     */
    public long insert(String tab, ContentValues values) {
        long reslut = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        reslut = db.insert(tab, null, values);
        db.close();
        return reslut;
    }
    
    /**
     * Returns the number of rows deleted. A null whereStr deletes every row in the table.
     */
    public int delete(String tab, String whereStr, String[] whereArgs) {
        int reslut = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        reslut = db.delete(tab, whereStr, whereArgs);
        db.close();
        return reslut;
    }
    
    /**
     * Returns the number of rows changed. A null whereClause updates every row.
     */
    public int update (String tab,ContentValues values,String whereClause,String[] whereArgs){
        int result=0;
        SQLiteDatabase db = this.getWritableDatabase();
        result = db.update(tab, values, whereClause, whereArgs);
        db.close();
        return result;
    }

}
