/*
 * Fetches the upgrade server's XML over HttpURLConnection and hands the body to PullParserXml,
 * turning any failure into an Error result. The connection sits in a volatile field so
 * stopChecking, called from another thread, can disconnect it mid-request. The stop flag then
 * makes getServerData return null, whatever it got.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.Context;

import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the upgrade server's XML and parses it with PullParserXml.
 */
public class UpdateHttpClient {
    /**
     * In milliseconds, used for both connecting and each read, so a silent server fails after
     * about ten seconds.
     */
    private static final int TIMEOUT = 10000;

    private volatile boolean mStopped = false;
    private volatile HttpURLConnection mConnection = null;

    /**
     * Returns PullParserXml's result (Versions or ErrorCode), an Error when the server can't be
     * reached or read, or null when stopChecking was called.
     */
    public Object getServerData(String url, Context context) {
        Object result;
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
            mConnection.setConnectTimeout(TIMEOUT);
            mConnection.setReadTimeout(TIMEOUT);
            int code = mConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 reply becomes an Error with the message "HTTP 404".
                result = new Error("HTTP " + code);
            } else {
                try (InputStream is = mConnection.getInputStream()) {
                    result = new PullParserXml().getServerData(is);
                }
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.TAG, "UpdateHttpClient--getServerData ", e);
            result = new Error(e);
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }
        // A stop overrides any result, even a parsed one, so callers can treat null as cancelled.
        return mStopped ? null : result;
    }

    public void stopChecking() {
        mStopped = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
