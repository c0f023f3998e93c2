package com.evmero.mdmlibrary.upgrade.objects;

/**
 * What ParserZipFile last read from an update zip: the device and product its updater-script
 * asserts, its system/build.prop values and the u-boot version of its SPI part.
 */
public class BuildData {
    public static boolean ScriptEnable = false;
    public static boolean BuildEnable = false;
    public static boolean SpiEnable = false;

    public static String Script_Device = null;
    public static String Script_Product = null;

    public static String Device = null;
    public static String Product = null;
    public static String Id = null;
    public static String Version = null;
    public static String Customer_Id = null;

    public static String Uboot = null;
}
