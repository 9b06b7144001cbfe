package com.tornetra.aoying.storewood.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.StringRes;

/**
 * init must run at app start (AppManager.install) before getString or showToast.
 */
public class DeviceInfo {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The ANDROID_ID; "" when the system has none, since the id goes into a request header,
     * which must not be null.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getString(@StringRes int resId) {
        return appContext.getString(resId);
    }

    public static void showToast(String text) {
        ToastHelper.show(appContext, text);
    }
}
