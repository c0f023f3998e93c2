package com.evmero.mdmlibrary.upgrade.Utils;

import java.io.File;

public class FileUtils {

    /**
     * The file's length in bytes.
     */
    public long getFileSize(File file) {
        return file.length();
    }

    /**
     * Free space usable at the path, in KB.
     */
    public long getFreeSpaceInKB(String path) {
        return new File(path).getUsableSpace() / 1024;
    }

    /**
     * Deletes an old package and its partial download (name with .tmp) from the folder.
     */
    public static void clearOldDownloadFiles(String path, String name) {
        new File(path, name).delete();
        new File(path, name.substring(0, name.lastIndexOf(".")) + ".tmp").delete();
    }
}
