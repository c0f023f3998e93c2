/*
 * Mutable holder that ties one Version element's parts together: update time, main Firmware,
 * FirmwareSpi, Patchs and Prompts. Each part stays null until its setter runs, so readers must
 * check before use.
 */
package com.evmero.mdmlibrary.upgrade.objects;

/**
 * A Version element of the server's response: its firmware, SPI part, patches and prompts.
 */
public class Version {
    private String mUpdateTime;
    private Firmware mFirmware;
    private FirmwareSpi mFirmwareSpi;
    private Patchs mPatchs;
    private Prompts mPrompts;

    public void setUpdateTime(String time) { mUpdateTime = time; }
    public Firmware getFirmware() { return mFirmware; }
    public void setFirmware(Firmware firmware) { mFirmware = firmware; }
    public void setFirmwareSpi(FirmwareSpi spi) { mFirmwareSpi = spi; }
    public Patchs getPatchs() { return mPatchs; }
    public void setPatchs(Patchs patchs) { mPatchs = patchs; }
    public Prompts getPrompts() { return mPrompts; }
    public void setPrompts(Prompts prompts) { mPrompts = prompts; }
}
