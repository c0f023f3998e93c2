/*
 * getBuildData and getSpiData return nothing: they write into BuildData's static fields, so a
 * caller reads BuildData after calling them. Each entry is read through readEntry, which opens the
 * zip again for every entry. The Enable flags record whether the entry was found, so a caller can
 * tell a missing file from a missing value; with a missing entry, every value taken from it is
 * null.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import com.evmero.mdmlibrary.upgrade.objects.BuildData;
import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an update zip into BuildData: the device and product that
 * META-INF/com/google/android/updater-script asserts (getprop("ro.product.device") == "..."),
 * the values of system/build.prop, and the u-boot version (ubootenv.var.verubt) of spi/spi.prop.
 */
public class ParserZipFile {
    private static final String SCRIPT = "META-INF/com/google/android/updater-script";
    private static final String BUILD_PROP = "system/build.prop";
    private static final String SPI_PROP = "spi/spi.prop";

    private String mPath;

    public ParserZipFile(String path) {
        mPath = path;
    }

    public void getBuildData() {
        String script = readEntry(SCRIPT);
        // False when the zip lacks the script or it can't be read; then both script values below
        // are null.
        BuildData.ScriptEnable = script != null;
        BuildData.Script_Device = scriptValue(script, "ro.product.device");
        BuildData.Script_Product = scriptValue(script, "ro.build.product");

        Properties prop = readProperties(BUILD_PROP);
        BuildData.BuildEnable = prop != null;
        // An empty set makes the lookups below give null instead of failing on a missing
        // build.prop.
        if (prop == null) {
            prop = new Properties();
        }
        BuildData.Device = prop.getProperty("ro.product.device");
        BuildData.Product = prop.getProperty("ro.product.name");
        BuildData.Id = prop.getProperty("ro.build.id");
        BuildData.Version = prop.getProperty("ro.build.display.id");
        BuildData.Customer_Id = prop.getProperty(UpdateCheck.CUSTOMER_ID);
    }

    public void getSpiData() {
        Properties prop = readProperties(SPI_PROP);
        BuildData.SpiEnable = prop != null;
        // Without spi.prop there is no u-boot version.
        BuildData.Uboot = (prop == null) ? null : prop.getProperty(UpdateCheck.BOARD_UBOOT_SIZE);
    }

    private static String scriptValue(String script, String property) {
        if (script == null) {
            return null;
        }
        // Pattern.quote makes the dots in the property name match literally; spaces around == are
        // allowed and only the first match counts, so getprop("ro.product.device") == "abc" gives
        // abc.
        Matcher m = Pattern.compile("getprop\\(\"" + Pattern.quote(property) + "\"\\)\\s*==\\s*\"([^\"]*)\"").matcher(script);
        return m.find() ? m.group(1) : null;
    }

    private Properties readProperties(String name) {
        String text = readEntry(name);
        if (text == null) {
            return null;
        }
        Properties prop = new Properties();
        try {
            prop.load(new StringReader(text));
        } catch (IOException e) {
            LogUtils.e(LogUtils.TAG, "ParserZipFile--readProperties ", e);
        }
        // On a load error the set keeps whatever entries were read before it.
        return prop;
    }

    /**
     * The entry's text, or null when the zip lacks it or can't be read.
     */
    private String readEntry(String name) {
        // try-with-resources closes the zip on every path, including the early null return.
        try (ZipFile zip = new ZipFile(mPath)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The entry's bytes are decoded as UTF-8.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            LogUtils.e(LogUtils.TAG, "ParserZipFile--readEntry " + name, e);
            return null;
        }
    }
}
