/*
 * Mutable holder for one Patch element of a Version: its identity, version and attribute, the URL
 * to fetch it from, its MD5 and its size.
 */
package com.evmero.mdmlibrary.upgrade.objects;

/**
 * A Patch element of a Version. The size is in KB, as text.
 */
public class Patch {
    private String mId;
    private String mName;
    private String mVersion;
    private String mURL;
    private String mMD5;
    /**
     * Text, not a number, so it must be parsed before any size check.
     */
    private String mSizeInKB;
    private String mAttribute;

    public String getId() { return mId; }
    public void setId(String id) { mId = id; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getVersion() { return mVersion; }
    public void setVersion(String version) { mVersion = version; }
    public String getURL() { return mURL; }
    public void setURL(String url) { mURL = url; }
    public String getMD5() { return mMD5; }
    public void setMD5(String md5) { mMD5 = md5; }
    public String getSizeInKB() { return mSizeInKB; }
    public void setSizeInKB(String size) { mSizeInKB = size; }
    public String getAttribute() { return mAttribute; }
    public void setAttribute(String attribute) { mAttribute = attribute; }
}
