/*
 * Each start of the service runs one update on a worker thread: UpdateCheck decides whether an
 * update is due, SqlUtils supplies the Download row, DownloadManager fetches the package only when
 * the file on disk fails the size and MD5 check, and the outcome goes to the MDM broker as the
 * system upgrade's end status. onDestroy stops the check and interrupts the thread.
 */
package com.evmero.mdmlibrary.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evmero.mdmlibrary.mqtt.MqttSenderManager;
import com.evmero.mdmlibrary.upgrade.Utils.DefaultExceptionHandler;
import com.evmero.mdmlibrary.upgrade.Utils.SqlUtils;
import com.evmero.mdmlibrary.upgrade.Utils.UpdateCheck;
import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.tools.DownloadManager;
import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.File;

/**
 * Runs the update on a worker thread: the check with its free space, then the package's download
 * into the download folder (as name.tmp) and its size and MD5 check. Installs nothing.
 */
public class UpdateService extends Service {
    /**
     * Passed as both timeout arguments of DownloadManager.downloadUrl.
     */
    private static final int TIMEOUT = 10000;

    private UpdateCheck mUpdateCheck = null;
    private Thread mThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(LogUtils.TAG, "UpdateService--onStartCommand running=" + (mThread != null && mThread.isAlive()));
        // A start while the thread is still alive begins no second check or download.
        if (mThread == null || !mThread.isAlive()) {
            // Kept in a field so onDestroy can call stopChecking on the same instance the thread
            // uses.
            mUpdateCheck = new UpdateCheck(this, null);
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    update(mUpdateCheck);
                }
            }, "UpdateService");
            // Handles any exception escaping update on this thread.
            mThread.setUncaughtExceptionHandler(new DefaultExceptionHandler(this));
            mThread.start();
        }
        // After the process is killed the system doesn't restart the service; a new update needs a
        // new start, such as MdmControl.startMDM.
        return START_NOT_STICKY;
    }

    private void update(UpdateCheck check) {
        // No update due means no download and no status published.
        if (!check.checkUpdate()) {
            return;
        }
        DownloadInfo info = SqlUtils.getInstance(this).getDownloadInfo();
        String path = info.getDownloadPath();
        // A file left by an earlier run that already passes the check skips the download.
        boolean downloaded = check.checkDownloadedFile(path, info.getName(), info.getMD5(), info.getDownloadLen());
        if (!downloaded) {
            DownloadManager.downloadUrl(this, info.getURL(), new File(path, check.getFileName(info.getName())), TIMEOUT, TIMEOUT);
            // The check runs again after the download, so a failed or partial download reports
            // "Failed" rather than "Downloaded".
            downloaded = check.checkDownloadedFile(path, info.getName(), info.getMD5(), info.getDownloadLen());
        }
        LogUtils.d(LogUtils.TAG, "UpdateService--update " + info.getName() + " downloaded=" + downloaded);
        // false marks the system upgrade, so the end status goes with the stored "taskIdSys".
        MqttSenderManager.getInstance().publishUpdateEndStatus(false, downloaded ? "Downloaded" : "Failed");
    }

    @Override
    public void onDestroy() {
        if (mUpdateCheck != null) {
            mUpdateCheck.stopChecking();
        }
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
