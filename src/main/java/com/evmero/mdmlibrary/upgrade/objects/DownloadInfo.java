/*
 * Mutable record of one package download: the server's identity fields, the source URL and MD5,
 * the local download and recovery paths, and two lengths that track progress against the total
 * size.
 */
package com.evmero.mdmlibrary.upgrade.objects;

/**
 * The Download row: the firmware package being downloaded, where to (Path) and where recovery
 * finds it. Lengths are in KB.
 */
public class DownloadInfo {
    private String mId;
    private String mCustomerId;
    private String mVersion;
    private String mAttribute;
    private String mURL;
    private String mName;
    private String mMD5;
    private String mDownloadPath;
    /**
     * UpdateState.getRecoveryPath returns the download folder unchanged, so this can equal the
     * download path.
     */
    private String mRecoveryPath;
    private String mFileType;
    /**
     * Amount received so far; compare it with mDownloadLen, the total, to get progress.
     */
    private long mDownloadedLen;
    private long mDownloadLen;

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getCustomerId() { return mCustomerId; }
    public void setCustomerId(String customerId) { mCustomerId = customerId; }
    public String getVersion() { return mVersion; }
    public void setVersion(String version) { mVersion = version; }
    public String getAttribute() { return mAttribute; }
    public void setAttribute(String attribute) { mAttribute = attribute; }
    public String getURL() { return mURL; }
    public void setURL(String url) { mURL = url; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getMD5() { return mMD5; }
    public void setMD5(String md5) { mMD5 = md5; }
    public String getDownloadPath() { return mDownloadPath; }
    public void setDownloadPath(String path) { mDownloadPath = path; }
    public String getRecoveryPath() { return mRecoveryPath; }
    public void setRecoveryPath(String path) { mRecoveryPath = path; }
    public void setFileType(String type) { mFileType = type; }
    public void setDownloadedLen(long len) { mDownloadedLen = len; }
    public long getDownloadLen() { return mDownloadLen; }
    public void setDownloadLen(long len) { mDownloadLen = len; }
}
