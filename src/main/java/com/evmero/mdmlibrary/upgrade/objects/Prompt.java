package com.evmero.mdmlibrary.upgrade.objects;

/**
 * A Prompt element: the text shown with a new version, in one language. Each msg attribute
 * (msg, msg1, msg2...) adds a line; the database keeps the joined text.
 */
public class Prompt {
    private String mAppId;
    private String mCustomID;
    private String mLanguage;
    private String mTitle;
    private String mMsg;

    public String getAppId() { return mAppId; }
    public void setAppId(String appId) { mAppId = appId; }
    public String getCustomID() { return mCustomID; }
    public void setCustomID(String customID) { mCustomID = customID; }
    public String getLanguage() { return mLanguage; }
    public void setLanguage(String language) { mLanguage = language; }
    public void setTitle(String title) { mTitle = title; }
    public String getMsg() { return mMsg; }

    public void setMsg(String msg) {
        mMsg = (mMsg == null) ? msg : mMsg + "\n" + msg;
    }

    public void setDBMsg(String msg) {
        mMsg = msg;
    }
}
