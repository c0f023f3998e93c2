package com.evmero.mdmlibrary.utils;

import java.io.File;

public class FileUtil {

    /**
     * Makes the directory and its parents when it does not exist yet.
     */
    public static void createMkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
