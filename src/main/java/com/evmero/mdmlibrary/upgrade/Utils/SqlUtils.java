/*
 * A single instance for the process wraps one DBOpenHelper. Server data arrives through the
 * updateDBData overloads, each updating the row with the same id and version (prompts: id and
 * language) and inserting a new row when none matches. The DownloadInfo overload then picks the
 * newest stored firmware and adds the Download row, which getDownloadInfo and
 * getCurrentDownloadFirmware read back for UpdateService. Firmware must be stored before that
 * overload runs.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.ContentValues;
import android.content.Context;

import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.objects.Firmware;
import com.evmero.mdmlibrary.upgrade.objects.Patch;
import com.evmero.mdmlibrary.upgrade.objects.Prompt;
import com.evmero.mdmlibrary.upgrade.objects.Prompts;
import com.evmero.mdmlibrary.upgrade.objects.Version;
import com.evmero.mdmlibrary.upgrade.objects.Versions;
import com.evmero.mdmlibrary.utils.LogUtils;

import java.util.Locale;

/**
 * The upgrade's rows over DBOpenHelper: firmware, patches and prompts from the server, and the
 * Download row of the firmware being downloaded.
 */
public class SqlUtils {
    private static SqlUtils sInstance = null;

    private DBOpenHelper mHelper;

    private SqlUtils(Context context) {
        // The application context keeps the singleton from holding an activity or service past its
        // life.
        mHelper = new DBOpenHelper(context.getApplicationContext());
    }

    public static synchronized SqlUtils getInstance(Context context) {
        // Only the first call's context is used; later calls get the same instance.
        if (sInstance == null) {
            sInstance = new SqlUtils(context);
        }
        return sInstance;
    }

    public boolean isTabHasData(String tab) {
        return mHelper.isTabHasContent(tab);
    }

    /**
     * The stored firmware with the newest version, or null when none is stored.
     */
    public Firmware getLatestNeedDownloadFirmware() {
        Firmware latest = null;
        // For the firmware table, getDataFromDB gives a Versions holding each stored firmware.
        Versions versions = (Versions) mHelper.getDataFromDB(DBOpenHelper.TABLE_FIRMWARE);
        for (Version version : versions.getVersions()) {
            Firmware fw = version.getFirmware();
            // The first firmware is taken, then replaced only by a strictly newer one: stored
            // 2.1.07 and 2.1.10 compare 7 with 10, so 2.1.10 wins; equal versions keep the
            // earlier. When either string holds no version, isNewVersion gives -1 and there is no
            // replacement.
            if (latest == null || FwStringUitls.isNewVersion(FwStringUitls.getVersion(latest.getVersion()),
                    FwStringUitls.getVersion(fw.getVersion())) == 1) {
                latest = fw;
            }
        }
        return latest;
    }

    public DownloadInfo getDownloadInfo() {
        return (DownloadInfo) mHelper.getDataFromDB(DBOpenHelper.TABLE_DOWNLOAD);
    }

    /**
     * The firmware of the Download row.
     */
    public Firmware getCurrentDownloadFirmware() {
        DownloadInfo info = getDownloadInfo();
        // Only id, customer id, version, attribute, name and download path come from the Download
        // row; the other fields stay as a new Firmware leaves them.
        Firmware fw = new Firmware();
        fw.setId(info.getId());
        fw.setCustomerId(info.getCustomerId());
        fw.setVersion(info.getVersion());
        fw.setAttribute(info.getAttribute());
        fw.setName(info.getName());
        fw.setDownloadPath(info.getDownloadPath());
        return fw;
    }

    /**
     * The firmware's prompt in the device's language, or "" when there is none.
     */
    public String getCurrentPrompt(Firmware fw) {
        // getLanguage gives a code such as "en"; matching the lower-cased prompt language by
        // prefix lets "en_US" or "en-GB" match. The first match is returned.
        String language = Locale.getDefault().getLanguage();
        Prompts prompts = (Prompts) mHelper.getDataFromDB(DBOpenHelper.TABLE_PROMPT);
        for (Prompt prompt : prompts.getPrompts()) {
            if (fw.getId().equals(prompt.getAppId()) && prompt.getLanguage() != null
                    && prompt.getLanguage().toLowerCase(Locale.ROOT).startsWith(language)) {
                return prompt.getMsg();
            }
        }
        return "";
    }

    public void updateDBData(Firmware fw) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.TAB_ID, fw.getId());
        values.put(DBOpenHelper.TAB_Name, fw.getName());
        values.put(DBOpenHelper.TAB_Version, fw.getVersion());
        values.put(DBOpenHelper.TAB_Attribute, fw.getAttribute());
        values.put(DBOpenHelper.TAB_CustomerId, fw.getCustomerId());
        values.put(DBOpenHelper.TAB_URL, fw.getURL());
        values.put(DBOpenHelper.TAB_MD5, fw.getMD5());
        values.put(DBOpenHelper.TAB_SizeInKB, fw.getSizeInKB());
        values.put(DBOpenHelper.TAB_DownloadPath, fw.getDownloadPath());
        // Keyed by id and version, so a new version of the same firmware id adds a row, and
        // getLatestNeedDownloadFirmware chooses among them.
        updateOrInsert(DBOpenHelper.TABLE_FIRMWARE, values, fw.getId(), DBOpenHelper.TAB_Version, fw.getVersion());
    }

    public void updateDBData(Patch patch) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.TAB_ID, patch.getId());
        values.put(DBOpenHelper.TAB_Name, patch.getName());
        values.put(DBOpenHelper.TAB_Version, patch.getVersion());
        values.put(DBOpenHelper.TAB_URL, patch.getURL());
        values.put(DBOpenHelper.TAB_MD5, patch.getMD5());
        values.put(DBOpenHelper.TAB_Attribute, patch.getAttribute());
        values.put(DBOpenHelper.TAB_SizeInKB, patch.getSizeInKB());
        // Patches are keyed by id and version, as firmware is.
        updateOrInsert(DBOpenHelper.TABLE_PATCH, values, patch.getId(), DBOpenHelper.TAB_Version, patch.getVersion());
    }

    /**
     * Keeps one row per prompt id and language. A version without prompts stores nothing.
     */
    public void updateDBData(Prompts prompts) {
        if (prompts == null) {
            return;
        }
        for (Prompt prompt : prompts.getPrompts()) {
            ContentValues values = new ContentValues();
            values.put(DBOpenHelper.TAB_ID, prompt.getAppId());
            values.put(DBOpenHelper.TAB_CustomerId, prompt.getCustomID());
            values.put(DBOpenHelper.TAB_Language, prompt.getLanguage());
            values.put(DBOpenHelper.TAB_Prompt, prompt.getMsg());
            // Keyed by id and language, so each language's prompt of an id is replaced in place.
            updateOrInsert(DBOpenHelper.TABLE_PROMPT, values, prompt.getAppId(), DBOpenHelper.TAB_Language, prompt.getLanguage());
        }
    }

    /**
     * Adds the Download row made from the latest firmware to download, into the download folder.
     * info is the new, empty record the caller starts.
     */
    public void updateDBData(DownloadInfo info) {
        // With no stored firmware this is null and fw.getId() throws NullPointerException.
        Firmware fw = getLatestNeedDownloadFirmware();
        String path = UpdateState.getFullPathFromConfigPath();
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.TAB_ID, fw.getId());
        values.put(DBOpenHelper.TAB_CustomerId, fw.getCustomerId());
        values.put(DBOpenHelper.TAB_Version, fw.getVersion());
        values.put(DBOpenHelper.TAB_Attribute, fw.getAttribute());
        values.put(DBOpenHelper.TAB_URL, fw.getURL());
        values.put(DBOpenHelper.TAB_Name, fw.getName());
        values.put(DBOpenHelper.TAB_MD5, fw.getMD5());
        values.put(DBOpenHelper.TAB_Path, path);
        // The recovery path is derived from the configured download folder stored as Path.
        values.put(DBOpenHelper.TAB_RecoveryPath, UpdateState.getRecoveryPath(path));
        values.put(DBOpenHelper.TAB_Type, DBOpenHelper.TYPE_FIRMWARE);
        // Nothing downloaded yet; DownloadLen holds the firmware size in KB, which UpdateService
        // passes to checkDownloadedFile.
        values.put(DBOpenHelper.TAB_DownloadedLen, "0");
        values.put(DBOpenHelper.TAB_DownloadLen, fw.getSizeInKB());
        LogUtils.d(LogUtils.TAG, "SqlUtils--updateDBData download " + fw.getName() + " to " + path);
        // A plain insert, not updateOrInsert: the row is added without matching an existing one.
        mHelper.insert(DBOpenHelper.TABLE_DOWNLOAD, values);
    }

    /**
     * Sets one column (Path, RecoveryPath) of the Download row.
     */
    public void updatePath(String column, String path) {
        ContentValues values = new ContentValues();
        values.put(column, path);
        // A null where clause changes every row of the Download table.
        mHelper.update(DBOpenHelper.TABLE_DOWNLOAD, values, null, null);
    }

    public int delete(String tab, String whereStr, String[] whereArgs) {
        return mHelper.delete(tab, whereStr, whereArgs);
    }

    private void updateOrInsert(String tab, ContentValues values, String id, String column, String value) {
        String where = DBOpenHelper.TAB_ID + "=? AND " + column + "=?";
        // an attribute the server left out matches no row, so its row is added
        if (mHelper.update(tab, values, where, new String[]{String.valueOf(id), String.valueOf(value)}) == 0) {
            mHelper.insert(tab, values);
        }
    }
}
