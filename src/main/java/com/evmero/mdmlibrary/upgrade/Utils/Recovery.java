package com.evmero.mdmlibrary.upgrade.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <strong>Helpers for the recovery system: checks update packages, writes recovery
 * command files and starts the install of an update package.</strong>
 */
public class Recovery {
    private static final String TAG = "Recovery";

    private static final String UNCRYPT_PACKAGE_FILE = "/cache/recovery/uncrypt_file";
    private static File RECOVERY_DIR = new File("/cache/recovery");
    private static File COMMAND_FILE = new File(RECOVERY_DIR, "command");
    private static File RECOVERY_SDCARD_DIR = new File(UpdateState.ExternalSdcardPath);
    private static File COMMAND_SDCARD_FILE = new File(RECOVERY_SDCARD_DIR, "factory_update_param.aml");
    private static File LOG_FILE = new File(RECOVERY_DIR, "log");
    private static String LAST_PREFIX = "last_";
    private static String Format = "";
    private static int LOG_FILE_MAX_LENGTH = 64 * 1024;

    /**
     * Checks the signature footer and the end-of-central-directory record of a .zip
     * update package.
     *
     * @return false if the footer looks wrong or the file can't be read
     */
    public static boolean verifyPackage(File packageFile) {
        long fileLen = packageFile.length();
        try {
            RandomAccessFile raf = new RandomAccessFile(packageFile, "r");
            try {
                raf.seek(fileLen - 6);
                byte[] footer = new byte[6];
                raf.readFully(footer);
                if (footer[2] != (byte) 0xff || footer[3] != (byte) 0xff) {
                    return false;
                }
                int commentSize = (footer[4] & 0xff) | ((footer[5] & 0xff) << 8);
                int signatureStart = (footer[0] & 0xff) | ((footer[1] & 0xff) << 8);
                byte[] eocd = new byte[commentSize + 22];
                raf.seek(fileLen - (commentSize + 22));
                raf.readFully(eocd);
                // Check that we have found the start of the end-of-central-
                // directory record.
                if (eocd[0] != (byte) 0x50 || eocd[1] != (byte) 0x4b || eocd[2] != (byte) 0x05
                        || eocd[3] != (byte) 0x06) {
                    return false;
                }
                for (int i = 4; i < eocd.length - 3; ++i) {
                    if (eocd[i] == (byte) 0x50 && eocd[i + 1] == (byte) 0x4b && eocd[i + 2] == (byte) 0x05
                            && eocd[i + 3] == (byte) 0x06) {
                        return false;
                    }
                }
            } finally {
                raf.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reboots into the recovery system to install update.zip from the given directory.
     *
     * @param context      the Context to use.
     * @param packageFile  the directory that holds update.zip.
     * @return false if the install could not be started
     */
    public static boolean reboot(Context context, String packageFile) {
        try {
            RecoverySystem.installPackage(context, new File(packageFile + "/update.zip"));
        } catch (IOException e) {
            LogUtils.e(LogUtils.TAG, "Recovery--reboot ", e);
            return false;
        }
        return true;
    }

    /**
     * Writes the given line to the recovery command file.
     *
     * @param context the Context to use.
     */
    @SuppressLint("SdCardPath")
    public static void saveCommand(Context context, String paths) {
        File updateFile = new File(UNCRYPT_PACKAGE_FILE);
        if (!updateFile.exists()) {
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RECOVERY_DIR.mkdirs(); // In case we need it
        COMMAND_FILE.delete(); // In case it's not writable
        LOG_FILE.delete();
        try {
            FileWriter command = new FileWriter(COMMAND_FILE);
            try {
                command.write(paths);
                command.write("\n");
            } finally {
                command.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an update command for {@link UpdateState#AIS_RECOVERY_PATH} to the recovery command file.
     */
    public static void saveAISCommand() {
        String recoveryPath = UpdateState.AIS_RECOVERY_PATH;
        LogUtils.d(LogUtils.TAG, "Recovery--saveAISCommand recoveryPath=" + recoveryPath);
        COMMAND_FILE.delete(); // In case it's not writable
        try {
            boolean newFile=COMMAND_FILE.createNewFile();
            LogUtils.d(LogUtils.TAG, "Recovery--saveAISCommand newFile=" + newFile+" path="+COMMAND_FILE.getAbsolutePath());
        } catch (IOException e) {
            LogUtils.e(LogUtils.TAG, "Recovery--saveAISCommand ", e);
        }
        try {
            FileWriter command = new FileWriter(COMMAND_FILE);
            try {
                command.write("--update_package=" + recoveryPath);
                command.write("\n");
            } finally {
                command.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return false if the command file could not be written
     */
    @SuppressLint("SdCardPath")
    public static boolean saveCommand(Context context, String[] paths) {
        File updateFile = new File(UNCRYPT_PACKAGE_FILE);
        if (!updateFile.exists()) {
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RECOVERY_DIR.mkdirs();     // In case we need it
        COMMAND_FILE.delete();     // In case it's not writable
        RECOVERY_SDCARD_DIR.mkdirs();
        COMMAND_SDCARD_FILE.delete();
        LOG_FILE.delete();
        Format = "";
        try {
            FileWriter command = new FileWriter(COMMAND_FILE);
            boolean sdcardDownload = false;
            FileWriter command_sdcard = null;
            try {
                // Packages on the sdcard get their commands in the sdcard parameter file
                if (paths[0].startsWith("/sdcard")) {
                    sdcardDownload = true;
                    command_sdcard = new FileWriter(COMMAND_SDCARD_FILE);
                    Log.w(TAG, "!!! download file to sdcard");
                }
                for (String path : paths) {
                    String arg = "--update_package=" + path;
                    if (sdcardDownload) {
                        command_sdcard.write(arg);
                        command_sdcard.write("\n");
                    } else {
                        command.write(arg);
                        command.write("\n");
                    }
                }
                if (sdcardDownload) {
                    command_sdcard.write("--wipe_cache");
                    command_sdcard.write("\n");
                } else {
                    command.write("--wipe_cache");
                    command.write("\n");
                }
            } finally {
                command.close();
                if (command_sdcard != null) {
                    command_sdcard.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @return false if the command file could not be written
     */
    public static boolean saveCommand(Context context, String[] paths, boolean enWipeData, boolean enWipeMedia) {
        File updateFile = new File(UNCRYPT_PACKAGE_FILE);
        if (!updateFile.exists()) {
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RECOVERY_DIR.mkdirs();     // In case we need it
        COMMAND_FILE.delete();     // In case it's not writable
        LOG_FILE.delete();
        Format = "";
        Log.d(TAG, "enWipeData = " + enWipeData);
        Log.d(TAG, "enWipeMedia = " + enWipeMedia);
        try {
            FileWriter command = new FileWriter(COMMAND_FILE);
            try {

                for (String path : paths) {
                    if (enWipeData) {
                        command.write("--wipe_data");
                        command.write("\n");
                    }
                    if (enWipeMedia) {
                        command.write("--wipe_media");
                        command.write("\n");
                    }
                    String arg = "--update_package=" + path;
                    command.write(arg);
                    command.write("\n");
                }
                command.write("--wipe_cache");
                command.write("\n");
            } finally {
                command.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
