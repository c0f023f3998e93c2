/*
 * Checks whether the device has a firmware update available, records what it finds through
 * SqlUtils, and decides whether a download can go ahead. checkUpdate runs the two phases in order:
 * checkManualUpdate checks the network, builds the server URL, fetches and compares versions
 * through checkVersion, checkFirmware and checkPatchs, and detects an already finished download,
 * then checkFreeSpece reconciles the Download table and checks storage. Every outcome goes through
 * handleMessage, which updates UpdateState and posts a Message, whose what is one of the MSG_
 * constants, to the handler given at construction. Separate entry points validate a local update
 * zip (checkZip) and verify a complete or partial download by size and MD5 (checkDownloadedFile).
 * The flags mNoInternalSd and mSimpleUpdate are fixed in the constructor; they relax the
 * customer-id check and change which firmware fields are compared.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.example.mdmlibrary.R;
import com.evmero.mdmlibrary.mqtt.MqttSenderManager;
import com.evmero.mdmlibrary.upgrade.UpdateService;
import com.evmero.mdmlibrary.upgrade.objects.BuildData;
import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.objects.Firmware;
import com.evmero.mdmlibrary.upgrade.objects.Patch;
import com.evmero.mdmlibrary.upgrade.objects.Patchs;
import com.evmero.mdmlibrary.upgrade.objects.Prompts;
import com.evmero.mdmlibrary.upgrade.objects.Version;
import com.evmero.mdmlibrary.upgrade.objects.Versions;
import com.evmero.mdmlibrary.utils.LogUtils;
import com.evmero.mdmlibrary.utils.XPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateCheck {
	public static final String TAG = "UpdateCheck";

    /**
     * System property keys; CUSTOMER_ID gives the local customer id compared in checkFirmware and
     * checkZip, while BOARD_UBOOT_SIZE and BOARD_RECOVERY_VERSION are read in checkZip's branch
     * for zips without build data.
     */
    public static final String CUSTOMER_ID = "ro.product.customer";
    public static final String BOARD_MEMORY_SIZE = "ubootenv.var.memsize";
    public static final String BOARD_RECOVERY_VERSION = "ubootenv.var.verrec";
    public static final String BOARD_CUSTOMER_ID = "ubootenv.var.verrec";
    public static final String BOARD_HW_VERSION = "ubootenv.var.verhw";
    public static final String BOARD_UBOOT_SIZE = "ubootenv.var.verubt";
    public static final String BOARD_NAME = "ubootenv.var.boardname";

    /**
     * Values sent as Message.what by handleMessage; this class itself sends MSG_CONNECTING,
     * MSG_ERROR, MSG_NEW_VERSION, MSG_ALEARY_DOWNLOAD, MSG_NO_SDCARD and MSG_NO_SPECE, and only
     * MSG_DOWNLOAD, MSG_CHECK and MSG_TITLE also store their text in UpdateState.
     */
    public static final int MSG_NULL = 0x64;
    public static final int MSG_TITLE = 0x65;
    public static final int MSG_DOWNLOAD = 0x66;
    public static final int MSG_CHECK = 0x67;
    public static final int MSG_CONNECTING = 0x68;
    public static final int MSG_NEW_VERSION = 0x69;
    public static final int MSG_NO_SPECE = 0x6a;
    public static final int MSG_ERROR = 0x6b;
    public static final int MSG_NO_SDCARD = 0x6c;
    public static final int MSG_ALEARY_DOWNLOAD = 0x6d;

    /**
     * Set to true when checkManualUpdate starts and set back to false only on the path that posts
     * MSG_NEW_VERSION.
     */
    public boolean isChecking = false;

    /**
     * Receiver of progress and error messages; when null, handleMessage only updates UpdateState.
     */
    private Handler mHandler = null;

    private Context mContext = null;
    private SqlUtils mSqlUtils = null;
    private FileUtils mFileUtils = null;
    /**
     * Created anew by each checkManualUpdate call, so stopChecking does nothing until a check has
     * started.
     */
    private UpdateHttpClient mUpdateHttpClient = null;

    /**
     * True only when Build.PRODUCT is "stvm3"; it makes checkHexVerion accept any customer id
     * pair.
     */
    private boolean mNoInternalSd = false;
    /**
     * Set from a system property or a resource flag; in simple mode the firmware version field,
     * not the id, is compared, and file size and name are fetched from the firmware URL.
     */
    private boolean mSimpleUpdate = false;
    /**
     * Filled by getUrl on every check from preferences, falling back to system properties.
     */
    private String mOnlineUrl;
    private String mOnlineType;
    private String mOnlineName;

    public UpdateCheck(Context context, Handler handler) {
        this.mContext = context;
        mSqlUtils = SqlUtils.getInstance(context);
        mFileUtils = new FileUtils();
        			
        if ("stvm3".equals(Build.PRODUCT))
        {
             mNoInternalSd = true;
        }
		else
		{
			mNoInternalSd = false;
		}
		// Either switch turns on simple mode, and the same step sets UpdateState.mNoCheck, which
		// later makes checkZip accept a zip without its customer and version checks.
		if (SystemProperties.getBoolean("online.ip.simpleupdate", false) || mContext.getResources().getBoolean(R.bool.config_simple_upgrade))	
	 	{
	 		mSimpleUpdate = true;
             UpdateState.mNoCheck = true;
	 	}
		else
		{
			mSimpleUpdate = false;
		}

        this.mHandler = handler;
    }


    /**
     * Walks every NetworkInfo from ConnectivityManager and stops at the first in the CONNECTED
     * state; a null array or no connected entry gives false, and any connected network counts,
     * whether or not the update server is reachable.
     */
    public static boolean checkNetwordConnected(Context context) {
        boolean isConnectInternet = false;
        ConnectivityManager conCent = null;
        NetworkInfo[] infoAll = null;

        conCent = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        infoAll = conCent.getAllNetworkInfo();
        if (infoAll != null) {
            for (int i = 0; i < infoAll.length; i++) {
                if (infoAll[i].getState() == NetworkInfo.State.CONNECTED) {
                    Log.i("isConnectInternet",
                            "============isConnectInternet============== i = "
                                    + i);
                    isConnectInternet = true;
                    break;
                }
            }
        }

        return isConnectInternet;
    }

    /**
     * Forwards to the HTTP client of the check in progress so a blocking fetch can be cut short
     * from another thread.
     */
    public void stopChecking() {
        if (mUpdateHttpClient != null) {
            mUpdateHttpClient.stopChecking();
        }
    }

    /**
     * Runs one server query and reports through handleMessage; returns true when a newer firmware
     * was found, whether it still needs downloading or is already on disk, and false on no
     * network, fetch failure or no newer version.
     */
    public boolean checkManualUpdate() {

        isChecking = true;

        String error = "";
        if (!checkNetwordConnected(mContext)) {
            error = mContext.getString(R.string.no_network);
            handleMessage(mContext, UpdateCheck.MSG_ERROR, error, true);
            return false;
        }

        error = mContext.getString(R.string.connecting_service);
        // The connecting notice goes out before the blocking fetch so the UI can show progress
        // while it waits.
        handleMessage(mContext, UpdateCheck.MSG_CONNECTING, error, false);

        String serial_number = gerSerialNumber();
        LogUtils.d(LogUtils.TAG, "UpdateCheck--checkManualUpdate Serial number =" + serial_number);
        String url = getUrl(serial_number);
        mUpdateHttpClient = new UpdateHttpClient();
        LogUtils.d(LogUtils.TAG, "UpdateCheck--checkManualUpdate url=" + url);
        // The result is dispatched by type: null ends the check with no message, an Error or any
        // type other than Versions posts connect_service_fail, and Versions goes on to the version
        // comparison.
        Object obj = mUpdateHttpClient.getServerData(url, mContext);
        if (obj == null) {
            return false;
        } else {
            if (obj instanceof Error) {
                error = mContext.getString(R.string.connect_service_fail);
                handleMessage(mContext, UpdateCheck.MSG_ERROR, error, true);
                return false;
            } else if (obj instanceof Versions) {
                // checkVersion writes qualifying firmware, patch and prompt records to the
                // database; the firmware to offer is then read back from there instead of from the
                // server reply.
                if (this.checkVersion((Versions) obj)) {
                    LogUtils.d("UpdateCheck--获取taskId = " + XPreference.getCustomAppProfile("taskIdSys"));
                    MqttSenderManager.getInstance().publishStartStatus(false, XPreference.getCustomAppProfile("taskIdSys"));

                    Firmware fw = mSqlUtils.getLatestNeedDownloadFirmware();
                    boolean downloaded = false;
                    boolean isdownload = mSqlUtils.isTabHasData("Download");
                    LogUtils.d(LogUtils.TAG, "UpdateCheck--checkManualUpdate tabHasData=" + isdownload);
                    // An existing Download row counts as finished only when version, customer id
                    // and id all match the latest firmware and the file at recoveryPath/name
                    // exists with the recorded MD5; then MSG_ALEARY_DOWNLOAD is sent in place of
                    // the new-version prompt.
                    if (isdownload) {
                        DownloadInfo info = mSqlUtils.getDownloadInfo();
                        if (fw.getVersion().equals(info.getVersion()) &&
                                fw.getCustomerId().equals(info.getCustomerId()) && fw.getId().equals(info.getId())) {
                            File file = new File(info.getRecoveryPath() + "/" + info.getName());
                            if (file.exists()) {
                                String mpath = file.getAbsolutePath();
                                if (checkMD5(mpath, info.getMD5())) {
                                    downloaded = true;
                                }
                            }
                        }
                        if (downloaded) {
                            handleMessage(mContext, UpdateCheck.MSG_ALEARY_DOWNLOAD, "", false);
                            return true;
                        }
                    }
                    String version = fw.getVersion();
                    String prompt = mSqlUtils.getCurrentPrompt(fw);
                    // The text shown is the new_version resource formatted with the version, a
                    // blank line, then the stored prompt for that firmware.
                    String message = mContext.getString(R.string.new_version, version) + "\n\n" + prompt;
                    handleMessage(mContext, UpdateCheck.MSG_NEW_VERSION, message, false);
                    isChecking = false;
                    return true;
                } else {

                    // No server entry qualified, so the MQTT end status is published as failed
                    // before the old_version error is posted.
                    MqttSenderManager.getInstance().publishUpdateEndStatus(false, "Failed");

                    error = mContext.getString(R.string.old_version);
                    handleMessage(mContext, UpdateCheck.MSG_ERROR, error, true);
                    return false;
                }
            } else {
                error = mContext.getString(R.string.connect_service_fail);
                handleMessage(mContext, UpdateCheck.MSG_ERROR, error, true);
                return false;
            }
        }
    }

    /**
     * The order is required: checkFreeSpece reads the firmware rows and UpdateState.DownloadPath
     * that checkManualUpdate stores; a true result from checkManualUpdate for a finished download
     * still goes through the space check.
     */
    public boolean checkUpdate() {
        if (!checkManualUpdate()) {
            return false;
        }
        if (!checkFreeSpece()) {
            return false;
        }
        return true;
    }

    /**
     * Each value comes from the app profile, then a system property, then a built-in default;
     * "dynamic" appends a query to the base with no separator, so a base "B/" gives
     * "B/GetSWUpgradeInfo?Key=SN&Value=<serial>", while any other type gives base + "/" + file
     * name, e.g. "B" and "update.xml" give "B/update.xml".
     */
    private String getUrl(String sNumber) {
        String url = null;

        mOnlineUrl = XPreference.getCustomAppProfile("url",
                SystemProperties.get("online.ip", "http://192.168.1.33/update/"));
        mOnlineType = XPreference.getCustomAppProfile("url_type", SystemProperties.get("online.ip.type", "static"));
        mOnlineName = XPreference.getCustomAppProfile("url_file", SystemProperties.get("online.ip.name", "update.xml"));

        if ("dynamic".equals(mOnlineType)) {
            StringBuilder builder = new StringBuilder();
            builder.append(mOnlineUrl);
            builder.append("GetSWUpgradeInfo?Key=SN&Value=" + sNumber);
            url = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(mOnlineUrl);
            builder.append("/");
            builder.append(mOnlineName);
            url = builder.toString();
        }

        return url;
    }

    /**
     * Reads ro.serialno, with a fixed fallback string when the property is unset.
     */
    private String gerSerialNumber() {
        String serialNumber = null;
        serialNumber = SystemProperties.get("ro.serialno", "0123456789abcdef");

        return serialNumber;
    }

    /**
     * Walks the server's version entries in order; checkFirmware gives 1 for a newer build, 0 for
     * the same build, anything else skips the entry; an empty list returns false.
     */
    private boolean checkVersion(Versions versions) {
        List<Version> version = versions.getVersions();

        int count = version.size();
        boolean result = false;

        LogUtils.e(LogUtils.TAG, "UpdateCheck--checkVersion count=" + count);

        if (count < 1) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            LogUtils.d(LogUtils.TAG, "UpdateCheck--checkVersion i=" + i);
            Firmware firmware = version.get(i).getFirmware();
            Patchs patchs = version.get(i).getPatchs();
            Prompts prompts = version.get(i).getPrompts();
            int flag = 0;
            boolean isimportance = false;
            // Only an entry whose firmware attribute is "importance" (or the last entry) may end
            // the loop early on a same-version match below.
            if (firmware != null) {
                if ("importance".equals(firmware.getAttribute())) {
                    isimportance = true;
                }
            }
            flag = checkFirmware(firmware);
            // A newer firmware is stored together with its patches and prompts, and the loop
            // continues, so several newer entries can each be written.
            if (flag == 1) {
                    if (mSimpleUpdate) {
                        try{

                            // Simple mode learns the size from the Content-Length of a request to
                            // the firmware URL; integer division turns 1,050,000 bytes into 1025
                            // KB.
                            URL serverUrl = new URL(firmware.getURL());
                            Log.i(" many ","  the url is :" + firmware.getURL());
                            HttpURLConnection conn = (HttpURLConnection)serverUrl.openConnection();
                            conn.setRequestProperty("User-Agent", "Android");
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setRequestProperty("RANGE", "bytes=0-");
                            long fileSize = conn.getContentLength();
                            conn.disconnect();
                            Log.i(" many ","  the length is :  " + fileSize);
                            firmware.setSizeInKB( Long.toString(fileSize / 1024) );
                            // The stored name is the URL's last path segment with its extension
                            // replaced by ".img", e.g. ".../abc.zip" gives "abc.img".
                            firmware.setName( firmware.getURL().substring(firmware.getURL().lastIndexOf("/") +1 , firmware.getURL().lastIndexOf(".")) + ".img"  );
                            firmware.setCustomerId("");
                            firmware.setId("");
                            firmware.setSpiVerion("");
                        }catch(FileNotFoundException e){
                            LogUtils.e(LogUtils.TAG, "UpdateCheck--checkVersion ", e);
                            return false;
                        }catch(IOException e){
                            LogUtils.e(LogUtils.TAG, "UpdateCheck--checkVersion ", e);
                            return false;
                        }
                    }

                String path = firmware.getDownloadPath();
                // Only the value "sdcard" changes UpdateState.DownloadPath; checkFreeSpece later
                // compares against that same string to require a mounted card.
                if ("sdcard".equals(path)) {
                    UpdateState.DownloadPath = firmware.getDownloadPath();
                }
                mSqlUtils.updateDBData(firmware);
                checkPatchs(patchs);
                mSqlUtils.updateDBData(prompts);

                result = true;
            } else if (flag == 0) {
                // For a same-version entry, only the important or last entry counts, and only when
                // at least one of its patches is not yet installed; its prompts are stored and the
                // scan stops there.
                if ((isimportance || (i == (count - 1)))
                        && (checkPatchs(patchs))) {
                    mSqlUtils.updateDBData(prompts);

                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns true when at least one patch is not yet installed, and stores each such patch; null
     * or empty input gives false, and an exception is logged and returns whatever was found before
     * it.
     */
    public boolean checkPatchs(Patchs patchs) {
        boolean result = false;

        try {
            if (null == patchs) {
                Log.e(TAG, "patchs is null");
                return result;
            }

            List<Patch> patch = patchs.getPatchs();

            int count2 = patch.size();

            if (count2 < 1) {
                return result;
            }

            for (int j = 0; j < count2; j++) {
                Patch tpatch = patch.get(j);
                if (tpatch != null) {
                    if (checkPatchVersion(tpatch.getId())) {
                        mSqlUtils.updateDBData(tpatch);
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, "UpdateCheck--checkPatchs ", e);
        }

        return result;
    }

    /**
     * Returns -1 for anything that is not a Firmware (null included) or whose customer id fails
     * checkHexVerion; otherwise the result of FwStringUitls.isNewVersion comparing Build.ID with
     * the remote version (simple mode) or id, and the remote value is saved through XPreference
     * before the comparison.
     */
    public int checkFirmware(Object object) {
        int result = -1;
        FwStringUitls rootVersion, localVersion;

        if (object instanceof Firmware) {
            Firmware fw = (Firmware) object;
            String customer = SystemProperties.get(CUSTOMER_ID, "");
            String new_customer = fw.getCustomerId();


            if (!checkHexVerion(customer, new_customer)) {
                Log.e(TAG, "board is error! new customer id " + new_customer + ",old customer id " + customer);
                return result;
            }

            if (mSimpleUpdate) {
                String remote_ver = fw.getVersion();
                XPreference.setUpdateVersion(false, remote_ver);
                rootVersion = new FwStringUitls(remote_ver, mContext);
            } else {
                String remote_ver = fw.getId();
                XPreference.setUpdateVersion(false, remote_ver);
                rootVersion = new FwStringUitls(remote_ver, mContext);
            }
            localVersion = new FwStringUitls(Build.ID, mContext);

            result = FwStringUitls.isNewVersion(localVersion.getVersionString(), rootVersion.getVersionString());
        }
        return result;
    }

    /**
     * Always true on stvm3 or in simple mode; otherwise both ids are parsed as hex and must be
     * non-zero and equal, e.g. "0x1A" and "1a" both give 26 and match, while a null, empty or
     * non-hex id gives false.
     */
    private boolean checkHexVerion(String local, String remote) {
        boolean result = false;

        if (mNoInternalSd) {
            return true;
        } else {
            if (mSimpleUpdate) {
                return true;
            }

            if (local != null && local != "" && remote != null && remote != "") {
                int loc = HexStr_to_Int(local);
                int rom = HexStr_to_Int(remote);
                if (loc == 0 || rom == 0) {
                    return false;
                }
                if (loc == rom) {
                    return true;
                }
            }

            return result;
        }
    }

    /**
     * An optional 0x or 0X prefix is dropped, any non-hex character makes the result 0, and each
     * digit is weighted by 16 to the power of its position from the right; "0x1F" becomes "1F" and
     * then 15 + 1*16 = 31.
     */
    public int HexStr_to_Int(String hexStr) {
        int result = 0;
        int len;

        String temHex = hexStr.substring(0, Math.min(2, hexStr.length()));
        if ("0x".equals(temHex) || "0X".equals(temHex)) {
            hexStr = hexStr.substring(2);
        }

        len = hexStr.length();

        for (int i = 0; i < len; i++) {
            int tchar = Character.digit(hexStr.charAt(len - 1 - i), 16);
            if (tchar == -1) {
                return 0;

            }
        }

        for (int i = 0; i < len; i++) {
            result += Character.digit(hexStr.charAt(len - 1 - i), 16) * (0x01 << (i * 4));
        }

        return result;
    }

    /**
     * Gives 1 when the remote date is later, 0 when equal, and -1 when the local one is later or
     * either date cannot be parsed.
     */
    private int checkUbootVersion(String local, String verion) {
        int result = -1;
        Date localDate, remoteDate;

        Log.d(TAG, "local version = " + local + ",verion = " + verion);
        localDate = getUbootDate(local);
        remoteDate = getUbootDate(verion);
        if (localDate != null && remoteDate != null) {
            if (localDate.getTime() > remoteDate.getTime()) {
                result = -1;
            } else if (localDate.getTime() < remoteDate.getTime()) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Takes the text between the first "(" and the last ")" and parses it as yyyyMMdd.HHmmss; an
     * empty or null string, no text between the brackets, or a parse failure gives null.
     */
    public Date getUbootDate(String ver) {
        Date d;
        String date;

        if (ver != null && ver != "") {
            int start = ver.indexOf("(") + 1;
            int end = ver.lastIndexOf(")");

            if (start >= end) {
                return null;
            }
            date = ver.substring(start, end);
            if (date == null) {
                return null;
            }
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd.HHmmss");
            try {
                d = sd.parse(date);
            } catch (ParseException pe) {
                return null;
            }

            return d;
        }

        return null;
    }

    /**
     * An installed patch leaves a marker file, so "/system/patch/<id>.txt" existing means the
     * patch is applied and false is returned; without the file the patch still applies.
     */
    public boolean checkPatchVersion(String localVerHw) {
        String patch = "/system/patch/" + localVerHw + ".txt";
        boolean result = true;

        Log.d(TAG, "Patch file = " + patch);
        File file = new File(patch);
        if (file.exists()) {
            Log.d(TAG, "Patch file = " + patch + " exists.");
            result = false;
        }

        return result;
    }

    /**
     * Takes the name and expected size from the single stored DownloadInfo and returns how many KB
     * remain to download into savePath.
     */
    public long getTotalSizeInKB(String savePath) {
        long result = 0;

        DownloadInfo info = mSqlUtils.getDownloadInfo();
        long len = getCheckFileSizeInKB(savePath, info.getName(), info.getDownloadLen());
        result = result + len;

        if (UpdateState.DEBUG) {
            Log.d(TAG, "all download size " + result);
        }

        return result;
    }

    /**
     * fileSize is the expected size in KB; the result starts there and only a usable partial
     * ".tmp" file reduces it, e.g. expected 1000 KB with a 400 KB temp file gives 600.
     */
    private long getCheckFileSizeInKB(String saveDir, String fileName, long fileSize) {
        LogUtils.d(LogUtils.TAG, "UpdateCheck--getCheckFileSizeInKB name=" + fileName);
        long result = fileSize;
        boolean complete = false;

        File file1 = null, file2 = null;

        file1 = new File(saveDir, fileName);
        // A name without a dot makes substring throw; the catch leaves file2 null so only the
        // final file is checked.
        try {
            file2 = new File(saveDir, fileName.substring(0, fileName.lastIndexOf(".")) + ".tmp");
        } catch (Exception e) {
            e.printStackTrace();
            file2 = null;
        }
        if (file1.exists()) {
            long len = mFileUtils.getFileSize(file1);
            // A final file whose KB size differs from the expected size is removed; a matching one
            // marks the download complete and the leftover temp file is deleted below.
            if ((len / 1024) != fileSize) {
                file1.delete();
            } else {
                complete = true;
            }
        }
        if ((file2 != null) && (file2.exists())) {
            long len = 0;
            if (complete) {
                file2.delete();
            } else {
                len = mFileUtils.getFileSize(file2);
                len = len / 1024;
                // A temp file larger than expected cannot be resumed and is deleted, leaving the
                // full size as the requirement.
                if (len > fileSize) {
                    file2.delete();
                } else {
                    result = result - len;
                }
            }

        }

        return result;
    }

    /**
     * Creates the configured download directory if missing, then compares its free KB with the
     * remaining KB; equal sizes count as enough.
     */
    public boolean checkMemory() {
        String path = UpdateState.getFullPathFromConfigPath();
        boolean result = false;
        Log.d(TAG, "checkMemory path = " + path);
        File pathFD = new File(path);
        if (!pathFD.exists()) {
            pathFD.mkdirs();
        }
        long filesize = getTotalSizeInKB(path);
        long memsize = mFileUtils.getFreeSpaceInKB(path);

        Log.d(TAG, "memory free size = " + memsize + ",file size = " + filesize);
        if (memsize >= filesize) {
            return true;
        }

        return result;
    }

    /**
     * A download to "sdcard" needs a mounted card first; after that the Download table is
     * reconciled and free space checked in every branch, posting MSG_NO_SPECE on failure.
     */
    public boolean checkFreeSpece() {
        boolean isUsbDownload = UpdateState.DownloadPath.equalsIgnoreCase("sdcard");
        LogUtils.d(LogUtils.TAG, "UpdateCheck--checkFreeSpece UpdateState.DownloadPath=" + UpdateState.DownloadPath);
        if (isUsbDownload && (UpdateState.getSdcardPath() == null)) {
            String error = mContext.getString(R.string.sdcard_not_mounted);
            handleMessage(mContext, UpdateCheck.MSG_NO_SDCARD, error, true);
            return false;
        }

        boolean tabHasData = mSqlUtils.isTabHasData("Download");
        // With no Download row, an empty DownloadInfo is inserted first so getTotalSizeInKB,
        // called by checkMemory, has a row to read.
        if (!tabHasData) {
            DownloadInfo info = new DownloadInfo();
            mSqlUtils.updateDBData(info);

            if (!checkMemory()) {
                String error = mContext.getString(R.string.no_free_space_msg, UpdateState.getDownloadPathMsg(mContext),
                        UpdateState.getDownloadPathMsg(mContext));
                handleMessage(mContext, UpdateCheck.MSG_NO_SPECE, error, true);
                return false;
            }
        } else {

            Firmware current_download = mSqlUtils.getCurrentDownloadFirmware();
            String currentDownloadVersion = current_download.getVersion();
            String currentDownloadCustomerId = current_download.getCustomerId();
            String currentDownloadId = current_download.getId();

            Firmware latest_download = mSqlUtils.getLatestNeedDownloadFirmware();
            String latestVersion = latest_download.getVersion();
            String latestCustomerId = latest_download.getCustomerId();
            String latestId = latest_download.getId();

            LogUtils.d(LogUtils.TAG, "UpdateCheck--checkFreeSpece currentDownloadVersion=" + currentDownloadVersion
                    + " currentDownloadCustomerId=" + currentDownloadCustomerId + " currentDownloadId=" + currentDownloadId);
            LogUtils.d(LogUtils.TAG, "UpdateCheck--checkFreeSpece latestVersion=" + latestVersion
                    + " latestCustomerId=" + latestCustomerId + " latestId=" + latestId);

            // When the row in progress is the same firmware as the latest one needed, its Path and
            // RecoveryPath columns are rewritten to the current configured location so an
            // interrupted download resumes there.
            if (currentDownloadVersion.equals(latestVersion) && currentDownloadCustomerId.equals(latestCustomerId) && currentDownloadId.equals(latestId)) {
                if (mSqlUtils.isTabHasData("Download")) {
                    current_download.setDownloadPath(UpdateState.getFullPathFromConfigPath());
                    mSqlUtils.updatePath("Path", UpdateState.getFullPathFromConfigPath());
                    String recovery_path = UpdateState.getRecoveryPath(UpdateState.getFullPathFromConfigPath());
                    DownloadInfo info = mSqlUtils.getDownloadInfo();
                    info.setRecoveryPath(recovery_path);
                    LogUtils.d(LogUtils.TAG, "UpdateCheck--checkFreeSpece recovery_path=" + recovery_path);
                    mSqlUtils.updatePath("RecoveryPath", recovery_path);

                }

                if (!checkMemory()) {
                    String error = mContext.getString(R.string.no_free_space_msg,
                            UpdateState.getDownloadPathMsg(mContext), UpdateState.getDownloadPathMsg(mContext));
                    handleMessage(mContext, UpdateCheck.MSG_NO_SPECE, error, true);
                    return false;
                }
            } else if (FwStringUitls.isNewVersion(FwStringUitls.getVersion(Build.ID),
                    FwStringUitls.getVersion(current_download.getVersion())) == 1
                    && current_download.getAttribute().equals("importance")) {
                Log.e(TAG, "current download is importance , we need to wait for this downloaded");
                if (!checkMemory()) {
                    String error = mContext.getString(R.string.no_free_space_msg,
                            UpdateState.getDownloadPathMsg(mContext), UpdateState.getDownloadPathMsg(mContext));
                    handleMessage(mContext, UpdateCheck.MSG_NO_SPECE, error, true);
                    return false;
                }
            } else {
                // Otherwise the old row and its files are removed and a fresh DownloadInfo is
                // inserted, so the space check measures the latest firmware.
                Log.e(TAG, "delete current download : " + current_download.getVersion() + " to dwonload : " + latest_download.getVersion());
                mSqlUtils.delete("Download", "Version=?", new String[]{current_download.getVersion()});
                FileUtils.clearOldDownloadFiles(current_download.getDownloadPath(), current_download.getName());
                DownloadInfo info = new DownloadInfo();
                mSqlUtils.updateDBData(info);
                if (!checkMemory()) {
                    String error = mContext.getString(R.string.no_free_space_msg,
                            UpdateState.getDownloadPathMsg(mContext), UpdateState.getDownloadPathMsg(mContext));
                    handleMessage(mContext, UpdateCheck.MSG_NO_SPECE, error, true);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns true only when FwStringUitls.isNewVersion reports the remote version as newer; same
     * and older results are logged and give false.
     */
    public boolean checkVersion(String localVersion, String remoteVersion) {
        boolean result = false;

        FwStringUitls rv, lv;

        if (mNoInternalSd) {
            rv = new FwStringUitls(remoteVersion, mContext);
            lv = new FwStringUitls(localVersion, mContext);
        } else {
            rv = new FwStringUitls(remoteVersion, mContext);
            lv = new FwStringUitls(localVersion, mContext);
        }

        int res = FwStringUitls.isNewVersion(lv.getVersionString(), rv.getVersionString());

        if (res > 0) {
            return true;
        } else if (res == 0) {
            Log.w(TAG, "Same version!");
        } else {
            Log.e(TAG, "Bad or old version!");
        }

        return result;
    }

    /**
     * Computes the file's MD5 and compares it case-insensitively with the expected string; a null
     * digest, such as from an unreadable file, gives false.
     */
    public boolean checkMD5(String file, String orign) {
        String md5_str = new MD5().md5sum(file);
        LogUtils.d(LogUtils.TAG, "UpdateCheck--checkMD5 md5_str=" + md5_str + " md5=" + orign);
        if (md5_str == null) {
            Log.e(TAG, "get download file md5 string error!");
            return false;
        }
        Log.d(TAG, "file md5:" + md5_str + " and url md5:" + orign);
        if (md5_str.equalsIgnoreCase(orign)) {
            return true;
        }
        Log.e(TAG, "the download file md5 string is not equal string from network!");

        return false;
    }


    public void startUpdateService() {
        Intent intent = new Intent(mContext, UpdateService.class);
        mContext.startService(intent);
    }

    public void stopUpdateService() {
        Intent intent = new Intent(mContext, UpdateService.class);
        mContext.stopService(intent);
    }

    /**
     * Every call passes the network flag to UpdateState.setError, so callers pass true for
     * failures and false for progress; the text goes out as message.obj.
     */
    public void handleMessage(Context context, int type, String msg, boolean network) {
        UpdateState.setError(network);
        switch (type) {
            case MSG_DOWNLOAD:
                UpdateState.setDownloadMsg(msg);
                break;
            case MSG_CHECK:
                UpdateState.setCheckMsg(msg);
                break;
            case MSG_TITLE:
                UpdateState.setTitleMsg(msg);
                break;
            default:
                break;
        }
        if (mHandler != null) {
            Message message = new Message();
            message.what = type;
            message.obj = msg;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Judges a local update zip from the static BuildData fields that getBuildData fills, so that
     * call must come before any of them is read.
     */
    public boolean checkZip(String path) {
        boolean result = false;
        String customer = SystemProperties.get(CUSTOMER_ID, "");

        ParserZipFile mParserZipFile = new ParserZipFile(path);

        mParserZipFile.getBuildData();
        Log.e(TAG, "Path = " + path);
        Log.e(TAG, "ScriptEnable = " + BuildData.ScriptEnable);
        Log.e(TAG, "BuildEnable = " + BuildData.BuildEnable);
        Log.e(TAG, "Script_Device = " + BuildData.Script_Device);
        Log.e(TAG, "Script_Product = " + BuildData.Script_Product);
        Log.e(TAG, "Product = " + BuildData.Product);
        Log.e(TAG, "Device = " + BuildData.Device);
        Log.e(TAG, "Id = " + BuildData.Id);
        Log.e(TAG, "Version = " + BuildData.Version);
        Log.e(TAG, "Customer_Id = " + BuildData.Customer_Id);

        Log.d(TAG, "zip Path = " + path);

        // A zip without a script is rejected outright.
        if (!BuildData.ScriptEnable) {
            Log.e(TAG, "======================= zip not have script.");
            return result;
        }

        // When the script device differs from Build.DEVICE, the zip is accepted only if it has
        // neither build data nor a script device, otherwise rejected.
        if (!Build.DEVICE.equals(BuildData.Script_Device)) {
            if (!BuildData.BuildEnable && BuildData.Script_Device == null) {
                return true;
            } else {
                Log.e(TAG, "======================= zip not have script device and product.");
                return result;
            }
        }

        // With build data, the device must match; in no-check mode that is enough, otherwise the
        // customer id must match when the local one is set, and the zip's build id must be newer
        // than Build.ID.
        if (BuildData.BuildEnable) {
            if (!Build.DEVICE.equals(BuildData.Device)) {
                Log.e(TAG, "device cannot equals,local device = " + Build.DEVICE + ", zip device = " + BuildData.Device);
                return result;
            }
            Log.d(TAG, "======================= mNoCheck = " + UpdateState.mNoCheck);
            if (UpdateState.mNoCheck) {
                return true;
            }

            if ((customer != null) && (customer != "")) {
                if (!checkHexVerion(customer, BuildData.Customer_Id)) {
                    Log.e(TAG, "Customer_Id cannot equals,local device = " + customer + ", zip device = " + BuildData.Customer_Id);
                    return result;
                }
            }
            if (!checkVersion(Build.ID, BuildData.Id)) {
                Log.e(TAG, "build id cannot equals,local device = " + Build.ID + ", zip device = " + BuildData.Id);
                return result;
            }
        } else {
            String local_ubootVer = SystemProperties.get(BOARD_UBOOT_SIZE, "");
            String local_recoveryVer = SystemProperties.get(BOARD_RECOVERY_VERSION, "");
            int ret;
            // getSpiData fills SpiEnable and Uboot, so it must run before they are read; in
            // no-check mode the zip is accepted before the SPI test.
            mParserZipFile.getSpiData();

            Log.d(TAG, "spi enable = " + BuildData.SpiEnable);
            Log.d(TAG, "local uboot version = " + local_ubootVer);
            Log.d(TAG, "uboot version = " + BuildData.Uboot);

            if (UpdateState.mNoCheck) return true;

            if (BuildData.SpiEnable) {
                // An SPI zip is accepted only when its uboot date is later than the local one; a
                // failed date parse gives -1 and rejects it.
                ret = checkUbootVersion(local_ubootVer, BuildData.Uboot);
                if (ret == 1) {
                    result = true;
                }
                return result;
            }
        }

        return true;

    }

    /**
     * Swaps the last extension for ".tmp", e.g. "update.zip" gives "update.tmp"; the name must
     * contain a dot, otherwise substring throws.
     */
    public String getFileName(String name) {
        String result = null;

        int pos = name.lastIndexOf(".");

        result = name.substring(0, pos) + ".tmp";

        return result;
    }

    /**
     * fileSize is the expected size in KB; returns true when the final file, or a temp file
     * promoted to the final name, has the right size and MD5.
     */
    public boolean checkDownloadedFile(String path, String file, String md5, long fileSize) {
        boolean result = false;
        File file1 = null, file2 = null;

        file1 = new File(path, file);
        file2 = new File(path, getFileName(file));
        Log.d(TAG, "file1 = " + file1.getAbsolutePath());
        Log.d(TAG, "file2 = " + file2.getAbsolutePath());
        if (file1.exists()) {
            Log.d(TAG, "file1 = " + file1.getAbsolutePath() + " exists");
            long len = mFileUtils.getFileSize(file1);
            // A final file passes only with an exactly matching KB size and MD5; any mismatch
            // deletes it so the temp file or a fresh download is used.
            if ((fileSize) == ((len / 1024))) {
                if (checkMD5(file1.getAbsolutePath(), md5)) {
                    result = true;
                    return result;
                } else {
                    Log.e(TAG, "md5 error " + file1.getAbsolutePath());
                    file1.delete();
                }
            } else {
                Log.e(TAG, "size error " + file1.getAbsolutePath());
                file1.delete();
            }
        }
        if (file2.exists()) {
            Log.d(TAG, "file2 = " + file2.getAbsolutePath() + " exists");
            long len = mFileUtils.getFileSize(file2);
            // A temp file of at least the expected size with a matching MD5 is renamed to the
            // final name; a wrong MD5 deletes it, and a smaller temp file is kept for resuming.
            if (fileSize <= (len / 1024)) {
                if (checkMD5(file2.getAbsolutePath(), md5)) {
                    file2.renameTo(new File(path, file));
                    file2.delete();
                    result = true;
                    return result;
                } else {
                    Log.e(TAG, "md5 error " + file1.getAbsolutePath());
                    file2.delete();
                }
            }
        }


        return result;
    }


}
