/*
 * Setter-only holder for the Spi element of a Version: the SPI package's identity, URL, checksum
 * and size, plus the board name, hardware version, memory size, recovery and u-boot versions,
 * customer id and format.
 */
package com.evmero.mdmlibrary.upgrade.objects;

/**
 * The Spi element of a Version: the SPI flash (u-boot) package and the board it is for.
 */
public class FirmwareSpi {
    private String mId;
    private String mName;
    private String mURL;
    private String mMD5;
    private String mSizeInKB;
    private String mBoardName;
    private String mHwVersion;
    private String mMemorySize;
    private String mRecoveryVersion;
    private String mUbootVersion;
    private String mCustomerId;
    private String mFormat;

    public void setId(String id) { mId = id; }
    public void setName(String name) { mName = name; }
    public void setURL(String url) { mURL = url; }
    public void setMD5(String md5) { mMD5 = md5; }
    public void setSizeInKB(String size) { mSizeInKB = size; }
    public void setBoardName(String boardName) { mBoardName = boardName; }
    public void setHwVersion(String hwVersion) { mHwVersion = hwVersion; }
    public void setMemorySize(String memorySize) { mMemorySize = memorySize; }
    public void setRecoveryVersion(String recoveryVersion) { mRecoveryVersion = recoveryVersion; }
    public void setUbootVersion(String ubootVersion) { mUbootVersion = ubootVersion; }
    public void setCustomerId(String customerId) { mCustomerId = customerId; }
    public void setFormat(String format) { mFormat = format; }
}
