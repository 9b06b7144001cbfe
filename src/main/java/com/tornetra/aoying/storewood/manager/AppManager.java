/*
 * Keeps a static application Context that the rest of the package draws on. install stores that
 * context and initializes DeviceInfo. install must run before hasUpgraded, getVersionName or the
 * preference helpers, because they call checkInstalled and otherwise throw NullPointerException.
 * Preferences default to a private file named storewood. hasUpgraded compares the installed
 * versionCode with the last one saved and then stores the newer value. getDeviceId caches the id
 * from DeviceInfo in a static field.
 */
package com.tornetra.aoying.storewood.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tornetra.aoying.storewood.util.DeviceInfo;

public class AppManager {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static String deviceId;

    public static void install(Context application) {
        appContext = application.getApplicationContext();
        DeviceInfo.init(appContext);
    }

    /**
     * Returns true once per version increase. For example, a saved 3 with an installed 4 gives
     * true and stores 4, so the next call compares 4 with 4 and returns false. A fresh install has
     * no saved value, which reads as 0, so it also reports true. A failed package lookup returns
     * false and saves nothing.
     */
    public static boolean hasUpgraded() {
        boolean result = false;
        checkInstalled();
        SharedPreferences prefs = getPrefs();
        int oldCode = prefs.getInt("version_code", 0);
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            int curCode = packageInfo.versionCode;
            if (curCode > oldCode) {
                result = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("version_code", curCode);
                editor.apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDeviceId() {
        String result;
        // Only a non-empty id is cached. A null or empty result from DeviceInfo is stored but
        // treated as absent, so the next call asks DeviceInfo again.
        if (!TextUtils.isEmpty(deviceId))
            result = deviceId;
        else {
            deviceId = DeviceInfo.getDeviceId(appContext);
            result = deviceId;
        }

        return result;
    }

    /**
     * The installed app's versionName, which each request carries in its version header.
     */
    public static String getVersionName() {
        checkInstalled();
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    static SharedPreferences getPrefs() {
        return getPrefs("storewood");
    }

    static SharedPreferences getPrefs(String name) {
        checkInstalled();
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static void checkInstalled() {
        if (appContext == null) {
            throw new NullPointerException("please AppManager.install(application) in your application");
        }
    }
}
