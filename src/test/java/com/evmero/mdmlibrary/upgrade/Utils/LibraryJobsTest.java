/*
 * Tests four upgrade-library pieces under Robolectric against the test application's context. The
 * first covers Recovery's footer check on a zip built in memory and the command file written under
 * /cache/recovery. That directory is recorded before the test and removed afterwards. The second
 * covers the downloading dialog, first as created and then after a handler message updates it on
 * the main looper. The third resets the SqlUtils singleton through reflection so the database rows
 * come from a fresh instance, and the fourth reads ApkInfo for the app's own package and a missing
 * one.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmero.mdmlibrary.upgrade.objects.DownloadInfo;
import com.evmero.mdmlibrary.upgrade.objects.Firmware;
import com.evmero.mdmlibrary.upgrade.objects.Versions;
import com.evmero.mdmlibrary.upgrade.tools.ApkInfo;
import com.example.mdmlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Recovery's package check and command files, the downloading dialog, the upgrade's database
 * rows and ApkInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * Shared by each test for cache files, dialog inflation, the database and package lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recoveryVerifiesThePackageFooterAndWritesTheCommandFile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One small entry and no zip comment, so the archive ends with the
        // end-of-central-directory record and its zero comment length.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("system/build.prop"));
            zip.write("ro.build.id=PADTV-1.1.0\n".getBytes());
        }
        byte[] plain = bytes.toByteArray();
        File unsigned = new File(app.getCacheDir(), "unsigned.zip");
        Files.write(unsigned.toPath(), plain);
        // Carries no signature footer, so the check must refuse it.
        assertFalse(Recovery.verifyPackage(unsigned));
        // a signed package ends with a comment whose last 6 bytes are: signature start, 0xff 0xff, comment size
        byte[] signed = Arrays.copyOf(plain, plain.length + 6);
        // With no comment, the last two bytes of the zip are the little-endian comment length.
        // Setting the low byte to 6 makes the six appended bytes a valid comment.
        signed[plain.length - 2] = 6;
        // The final 6, 0 is the little-endian comment size, so the footer says it is 6 bytes long.
        System.arraycopy(new byte[]{0, 0, (byte) 0xff, (byte) 0xff, 6, 0}, 0, signed, plain.length, 6);
        File signedFile = new File(app.getCacheDir(), "signed.zip");
        Files.write(signedFile.toPath(), signed);
        assertTrue(Recovery.verifyPackage(signedFile));
        // no /cache/recovery yet to take the package name: the install fails
        assertFalse(Recovery.reboot(app, "/data/media/0"));

        // the command files live in /cache/recovery, as on the device: made here and removed after
        List<File> made = new ArrayList<>();
        // Walks up from /cache/recovery to the first existing ancestor and inserts each missing
        // directory at the front. The list is therefore outermost first, ready for removal in
        // reverse.
        for (File f = new File("/cache/recovery"); !f.exists(); f = f.getParentFile()) {
            made.add(0, f);
        }
        try {
            // The expected file puts --wipe_data first, then the package line, then --wipe_cache,
            // each ending in a newline.
            Recovery.saveCommand(app, new String[]{"/data/media/0/update.zip"}, true, false);
            assertEquals("--wipe_data\n--update_package=/data/media/0/update.zip\n--wipe_cache\n",
                    new String(Files.readAllBytes(new File("/cache/recovery/command").toPath())));
            // Overwrites the same command file, leaving only the single AIS update line.
            Recovery.saveAISCommand();
            assertEquals("--update_package=" + UpdateState.AIS_RECOVERY_PATH + "\n",
                    new String(Files.readAllBytes(new File("/cache/recovery/command").toPath())));
        } finally {
            new File("/cache/recovery/command").delete();
            new File("/cache/recovery/uncrypt_file").delete();
            // Deletes deepest first, because File.delete cannot remove a directory that still
            // holds entries.
            for (int i = made.size() - 1; i >= 0; i--) {
                made.get(i).delete();
            }
        }
    }

    @Test
    public void downloadingDialogShowsVersionProgressAndSizes() {
        // Records the type each button click passes to the callback.
        List<Integer> clicks = new ArrayList<>();
        DialogBuilderUtils.BuilderDownloading builder = new DialogBuilderUtils.BuilderDownloading(app,
                new DialogBuilderUtils.DialogCallBack() {
                    public void dialogCallBack(int type, DialogInterface dialog, int making) {
                        clicks.add(type);
                    }

                    public void dialogCanche(int type, DialogInterface dialog) {
                    }
                });
        // These values are set before create(), so the views start out filled from them.
        builder.setVersion("1.2.0");
        builder.setProgress(42);
        builder.setDownloadedSize(420);
        builder.setTotal(1000);
        builder.setVersionInfo("Fixes");
        AlertDialog dialog = builder.create();
        assertEquals("Downloading version 1.2.0", ((TextView) dialog.findViewById(R.id.downloading_version_txt)).getText().toString());
        TextView size = dialog.findViewById(R.id.downloading_downloaded_size);
        // The size line reads progress%(downloaded/total): 42%(420/1000).
        assertEquals("42%(420/1000)", size.getText().toString());
        assertEquals("Fixes", ((TextView) dialog.findViewById(R.id.version_info_txt)).getText().toString());

        builder.setProgress(50);
        builder.setDownloadedSize(500);
        // Changes made after create() reach the views only through this message, and idling the
        // main looper runs it.
        builder.getHandler().sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50%(500/1000)", size.getText().toString());
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.downloading_pb)).getProgress());
        // The negative button must report type -1 to the callback exactly once.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-1), clicks);
    }

    /**
     * Builds a firmware row whose id, zip name and version all derive from the version. The size
     * "2048" later becomes the download length.
     */
    private static Firmware firmware(String version, String md5) {
        Firmware fw = new Firmware();
        fw.setId("PADTV-" + version);
        fw.setName("update-" + version + ".zip");
        fw.setVersion(version);
        fw.setMD5(md5);
        fw.setSizeInKB("2048");
        return fw;
    }

    @Test
    public void databaseKeepsFirmwareRowsAndTheDownloadRow() {
        // Clears the cached singleton so this test's database is not reused from another test.
        ReflectionHelpers.setStaticField(SqlUtils.class, "sInstance", null);
        SqlUtils sql = SqlUtils.getInstance(app);
        sql.updateDBData(firmware("1.10.0", "a"));
        sql.updateDBData(firmware("1.9.0", "b"));
        // Has the same version as the first row, so it replaces that row rather than adding one.
        // Two rows remain, and the MD5 is now "c".
        sql.updateDBData(firmware("1.10.0", "c"));
        assertEquals(2, ((Versions) new DBOpenHelper(app).getDataFromDB(DBOpenHelper.TABLE_FIRMWARE)).getVersions().size());
        // 1.10.0 must win over 1.9.0, so versions are compared by number. A plain string compare
        // would pick "1.9.0".
        Firmware latest = sql.getLatestNeedDownloadFirmware();
        assertEquals("1.10.0", latest.getVersion());
        assertEquals("c", latest.getMD5());

        // An empty DownloadInfo is filled from the latest firmware: name update-1.10.0.zip, length
        // 2048 from "2048", and the configured full path.
        sql.updateDBData(new DownloadInfo());
        DownloadInfo info = sql.getDownloadInfo();
        assertEquals("update-1.10.0.zip", info.getName());
        assertEquals(2048, info.getDownloadLen());
        assertEquals(UpdateState.getFullPathFromConfigPath(), info.getDownloadPath());
        // Changes only the recovery path column of the download row.
        sql.updatePath("RecoveryPath", "/udisk");
        assertEquals("/udisk", sql.getDownloadInfo().getRecoveryPath());
        // delete returns the number of rows removed, here the one download row for 1.10.0.
        assertEquals(1, sql.delete(DBOpenHelper.TABLE_DOWNLOAD, "Version=?", new String[]{"1.10.0"}));
        assertFalse(sql.isTabHasData(DBOpenHelper.TABLE_DOWNLOAD));
    }

    @Test
    public void apkInfoReadsVersionCodeAndLabel() {
        // The app's own package yields its version code and label, and an unknown package yields
        // -1 and null.
        assertEquals(1, ApkInfo.getVersionCode(app, app.getPackageName()));
        assertEquals("PadTV HD", ApkInfo.getApkLable(app, app.getPackageName()));
        assertEquals(-1, ApkInfo.getVersionCode(app, "no.such.app"));
        assertNull(ApkInfo.getApkLable(app, "no.such.app"));
    }
}
