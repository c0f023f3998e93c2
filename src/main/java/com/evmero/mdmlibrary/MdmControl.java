package com.evmero.mdmlibrary;

import android.content.Context;

import com.evmero.mdmlibrary.upgrade.Utils.UpdateCheck;
import com.evmero.mdmlibrary.upgrade.tools.ApkInfo;
import com.evmero.mdmlibrary.utils.LogUtils;
import com.evmero.mdmlibrary.utils.XPreference;

/**
 * The app's entry to device management: startMDM sets the library up and starts UpdateService,
 * which checks for and downloads a firmware update; stopMDM stops it.
 */
public class MdmControl {

    public void startMDM(Context context, String packageName) {
        LogUtils.d(LogUtils.TAG, "MdmControl--startMDM " + ApkInfo.getApkLable(context, packageName)
                + " versionCode=" + ApkInfo.getVersionCode(context, packageName));
        XPreference.init(context);
        new UpdateCheck(context, null).startUpdateService();
    }

    public void stopMDM(Context context) {
        LogUtils.d(LogUtils.TAG, "MdmControl--stopMDM");
        new UpdateCheck(context, null).stopUpdateService();
    }
}
