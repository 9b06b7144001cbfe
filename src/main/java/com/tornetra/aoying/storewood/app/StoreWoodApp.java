/*
 * Startup is split by process. The main process is the one whose name equals the package name. It
 * installs AppManager, initializes AppPrefs, and starts JPushManager only when UserSession reports
 * a logged-in user. The ":core" process gets the same AppManager and AppPrefs setup but no push
 * init. Every non-main process replaces the default uncaught-exception handler with one that kills
 * the process.
 */
package com.tornetra.aoying.storewood.app;

import android.app.Application;

import com.tornetra.aoying.storewood.manager.AppManager;
import com.tornetra.aoying.storewood.manager.JPushManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.AppPrefs;
import com.tornetra.aoying.storewood.util.ProcessUtils;

public class StoreWoodApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = ProcessUtils.getProcessName(getApplicationContext());
        if (getApplicationContext().getPackageName().equals(processName)) {
            AppManager.install(getApplicationContext());
            AppPrefs.init(getApplicationContext());
            // Push setup waits for login, so a process started while logged out skips it here.
            if (UserSession.isLoggedIn()) {
                JPushManager.init(getApplicationContext());
            }
        } else {
            if ("com.tornetra.aoying.storewood:core".equals(processName)) {
                AppManager.install(getApplicationContext());
                AppPrefs.init(getApplicationContext());
            }
            // Secondary processes kill themselves on any uncaught exception
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // The throwable is dropped and no earlier handler is called, so the process
                    // simply ends by its own pid.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
