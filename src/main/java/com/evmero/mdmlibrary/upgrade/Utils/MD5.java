/*
 * Hashes a file with MessageDigest, reading it in 8 KB blocks, so memory use stays at the buffer's
 * size for any file size.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    /**
     * The file's MD5 in lower-case hex, or null when it can't be read.
     */
    public String md5sum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps each byte's leading zero, so 0x0a gives "0a" and the hash is always
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing file, a read error or a missing algorithm all end here.
            LogUtils.e(LogUtils.TAG, "MD5--md5sum ", e);
            return null;
        }
    }
}
