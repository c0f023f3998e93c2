package com.evmero.mdmlibrary.upgrade.objects;

/**
 * The non-zero ErrorCode of the server's Response, or 2000 for a malformed one.
 */
public class ErrorCode {
    private int mErrorCode = 0;

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
