/*
 * Tests the update checks UpdateCheck and its helpers rest on: version parsing and comparison, hex
 * customer ids, zip contents and u-boot dates, and the downloaded file's size and MD5. Before each
 * test the SqlUtils singleton is cleared. The device is faked as "padtv" running PADTV-1.0.0 with
 * customer id 0x00A1, and a new UpdateCheck is built over them. The zip helper writes name/content
 * pairs into a temp file in the cache directory, and checkZip reads them and records what it found
 * in BuildData's static fields.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evmero.mdmlibrary.upgrade.objects.BuildData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules the update rests on: version comparison, hex customer ids, the update zip's build
 * data and u-boot dates, and the downloaded file's size and MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew before each test, after the faked build and property values are in place.
     */
    private UpdateCheck check;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(SqlUtils.class, "sInstance", null);
        ShadowBuild.setDevice("padtv");
        ShadowBuild.setId("PADTV-1.0.0");
        // The customer id a zip's ro.product.customer must equal once both are read as hex.
        ShadowSystemProperties.override(UpdateCheck.CUSTOMER_ID, "0x00A1");
        check = new UpdateCheck(app, null);
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Keeps only the numeric version between the "PADTV-V" prefix and the "-user" suffix.
        assertEquals("2.1.07", FwStringUitls.getVersion("PADTV-V2.1.07-user"));
        // Parts compare as numbers: 9 < 10 makes 1.10 newer, giving 1. Missing parts count as
        // equal, so "1.2.0" and "1.2" give 0.
        assertEquals(1, FwStringUitls.isNewVersion("1.9", "1.10"));
        assertEquals(0, FwStringUitls.isNewVersion("1.2.0", "1.2"));
        assertEquals(-1, FwStringUitls.isNewVersion("2.0", "1.99.9"));
        assertEquals(-1, FwStringUitls.isNewVersion("", "1.0"));
        // True only when the second id is strictly newer, so equal ids give false.
        assertTrue(check.checkVersion("PADTV-1.9.3", "PADTV-1.10.0"));
        assertFalse(check.checkVersion("PADTV-1.10.0", "PADTV-1.10.0"));
    }

    @Test
    public void hexIdsIgnoreThePrefixAndCase() {
        // An optional 0x or 0X prefix is dropped and the case of the digits is ignored. A non-hex
        // digit such as "g" gives 0.
        assertEquals(0x1a2b, check.HexStr_to_Int("0X1A2b"));
        assertEquals(0x1a2b, check.HexStr_to_Int("1a2b"));
        assertEquals(0, check.HexStr_to_Int("0x1g"));
        assertEquals(0xa, check.HexStr_to_Int("a"));
    }

    /**
     * Entries come as name/content pairs, and an odd count would read past the end of the array.
     */
    private String zip(String... entries) throws Exception {
        File file = File.createTempFile("update", ".zip", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return file.getPath();
    }

    private static final String SCRIPT = "META-INF/com/google/android/updater-script";

    /**
     * The script accepts ro.product.device equal to the device or ro.build.product equal to the
     * device plus "b". The check records the second name as Script_Product.
     */
    private static String script(String device) {
        return "assert(getprop(\"ro.product.device\") == \"" + device + "\" ||\n       getprop(\"ro.build.product\") == \"" + device + "b\");\n";
    }

    /**
     * The customer 0xa1 equals the faked 0x00A1 as a number, though the strings differ.
     */
    private static String buildProp(String id) {
        return "ro.build.id=" + id + "\nro.build.display.id=PadTV " + id + "\nro.product.name=padtv_hd\n"
                + "ro.product.device=padtv\nro.product.customer=0xa1\n";
    }

    @Test
    public void zipBuildDataMustMatchTheDeviceAndBeNewer() throws Exception {
        // Passes because the script names the device, the customer matches and PADTV-1.1.0 is
        // newer than the faked PADTV-1.0.0. It also fills BuildData from build.prop.
        assertTrue(check.checkZip(zip(SCRIPT, script("padtv"), "system/build.prop", buildProp("PADTV-1.1.0"))));
        assertEquals("padtvb", BuildData.Script_Product);
        assertEquals("padtv_hd", BuildData.Product);
        assertEquals("PadTV PADTV-1.1.0", BuildData.Version);
        // An older build id fails even though everything else matches.
        assertFalse(check.checkZip(zip(SCRIPT, script("padtv"), "system/build.prop", buildProp("PADTV-0.9.0"))));
        assertFalse(check.checkZip(zip(SCRIPT, script("other"), "system/build.prop", buildProp("PADTV-1.1.0"))));
        // Without the updater-script the zip is refused.
        assertFalse(check.checkZip(zip("system/build.prop", buildProp("PADTV-1.1.0"))));
        // 0x00A2 no longer equals the zip's 0xa1, so the same zip is now refused.
        ShadowSystemProperties.override(UpdateCheck.CUSTOMER_ID, "0x00A2");
        assertFalse(check.checkZip(zip(SCRIPT, script("padtv"), "system/build.prop", buildProp("PADTV-1.1.0"))));
    }

    @Test
    public void spiZipNeedsANewerUbootDate() throws Exception {
        // The u-boot version currently on the board, whose bracketed date the zip's u-boot must
        // beat.
        ShadowSystemProperties.override(UpdateCheck.BOARD_UBOOT_SIZE, "U-Boot 2015.01 (20230102.101010)");
        String spi = "spi/spi.prop";
        // A zip with spi.prop and no build.prop passes when its bracketed date is later, and its
        // u-boot string goes to BuildData.Uboot.
        assertTrue(check.checkZip(zip(SCRIPT, script("padtv"), spi, "ubootenv.var.verubt=U-Boot 2015.01 (20240102.090000)\n")));
        assertEquals("U-Boot 2015.01 (20240102.090000)", BuildData.Uboot);
        assertFalse(check.checkZip(zip(SCRIPT, script("padtv"), spi, "ubootenv.var.verubt=U-Boot 2015.01 (20230102.101010)\n")));
        // A u-boot string with no bracketed date cannot be compared and is refused.
        assertFalse(check.checkZip(zip(SCRIPT, script("padtv"), spi, "ubootenv.var.verubt=U-Boot 2015.01\n")));
    }

    @Test
    public void downloadedFileNeedsItsSizeAndMd5() throws Exception {
        File dir = app.getCacheDir();
        // 2048 bytes is exactly 2 KB, matching the size argument of 2 below.
        byte[] data = new byte[2048];
        File file = new File(dir, "update.zip");
        Files.write(file.toPath(), data);
        String md5 = "c99a74c555371a433d121f551d6c6398";
        assertEquals(md5, new MD5().md5sum(file.getPath()));
        // The MD5 matches regardless of case, and the size is given in KB.
        assertTrue(check.checkDownloadedFile(dir.getPath(), "update.zip", md5.toUpperCase(), 2));
        // The wrong size fails and also deletes the file, as the next line checks.
        assertFalse(check.checkDownloadedFile(dir.getPath(), "update.zip", md5, 3));
        assertFalse(file.exists());
        Files.write(new File(dir, "update.tmp").toPath(), data);
        // update.zip is already gone here; the check fails on the wrong MD5 and removes the
        // leftover update.tmp.
        assertFalse(check.checkDownloadedFile(dir.getPath(), "update.zip", "0" + md5.substring(1), 2));
        assertFalse(new File(dir, "update.tmp").exists());
        // md5sum returns null for a missing file.
        assertEquals(null, new MD5().md5sum(file.getPath()));
    }
}
