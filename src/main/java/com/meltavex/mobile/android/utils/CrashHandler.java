/*
 * Turns any uncaught exception into a crash report followed by process termination. init stores
 * the crash-info source and registers the shared instance as the default handler. From then on,
 * every uncaught throwable goes through handleException, which prints it, passes it to
 * AppMethods.handleCrash, pauses one second and kills the process.
 */
package com.meltavex.mobile.android.utils;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private CrashInfoInterface crashInfo;
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Returns true on every path. A null throwable skips reporting and killing, which leaves
     * uncaughtException to call System.exit.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        ex.printStackTrace();
        
        AppMethods.handleCrash(AppInfo.getAppContext(), ex, crashInfo);
        
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        
        return instance;
    }

    public final void init(Context context, CrashInfoInterface crashInfo) {
        this.crashInfo = crashInfo;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        System.exit(16);
    }
}
