/*
 * Logs any exception that reaches this handler uncaught and then ends the whole process, so the
 * app exits instead of continuing in a broken state.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.content.Context;

import com.evmero.mdmlibrary.utils.LogUtils;

/**
 * 捕获运行时异常，记录后退出
 */

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler{
	
	private Context mContext;

    public DefaultExceptionHandler(Context ctx){
        LogUtils.d(LogUtils.TAG,"DefaultExceptionHandler--DefaultExceptionHandler mContext="+ctx);
        mContext = ctx;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        // Wraps the throwable so the log gets a full stack trace.
        LogUtils.e(LogUtils.TAG,"DefaultExceptionHandler--uncaughtException ", new Exception(t));
        System.exit(0);
        // Reached only if System.exit returns without ending the process.
        android.os.Process.killProcess(android.os.Process.myPid());
        
    }

}
