/*
 * Wraps the JPush SDK behind static methods that share one application Context and an inited flag
 * set by init. init turns off debug mode and starts the SDK. On Android N and later it also
 * installs a default notification builder with a status-bar icon. onResume and onPause do nothing
 * before init, while isPushStopped, stopPush and resumePush throw NullPointerException through
 * ensureInited.
 */
package com.tornetra.aoying.storewood.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.util.LogUtils;

/**
 * 极光推送
 */
public class JPushManager {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private static boolean inited;

    public static void init(Context context) {
        LogUtils.logVerbose("JPushManager", "init jpush");
        // The flag is set before JPushInterface.init runs, so isInited reports true even if that
        // call throws.
        inited = true;
        appContext = context.getApplicationContext();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BasicPushNotificationBuilder basicPushNotificationBuilder = new BasicPushNotificationBuilder(context);
            basicPushNotificationBuilder.statusBarDrawable = R.mipmap.ic_statusbar_logo;

            JPushInterface.setDefaultPushNotificationBuilder(basicPushNotificationBuilder);
        }
    }

    public static boolean isInited() {
        LogUtils.logVerbose("JPushManager", "jpush inited: " + inited);
        return inited;
    }

    /**
     * Unlike the stop, resume and state methods, this skips the inited check and uses the caller's
     * context instead of the stored one.
     */
    public static String getRegistrationId(Context context) {

        return JPushInterface.getRegistrationID(context.getApplicationContext());
    }

    public static void onResume(Activity activity) {
        if (inited)
            JPushInterface.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (inited)
            JPushInterface.onPause(activity);
    }

    public static boolean isPushStopped() {
        ensureInited();
        return JPushInterface.isPushStopped(appContext);
    }

    public static void stopPush() {
        ensureInited();
        JPushInterface.stopPush(appContext);
    }

    public static void resumePush() {
        ensureInited();
        JPushInterface.resumePush(appContext);
    }

    private static void ensureInited() {
        if (!inited)
            throw new NullPointerException("please init JPushManager");
    }
}
