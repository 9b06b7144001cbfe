/*
 * Stores two values, the enter code and the "no_pay" flag, in the private SharedPreferences file
 * "tools". The enter-code save and load take a Context. Every other method uses the static
 * application context, so init must run first or those calls hit a null context. apply() writes in
 * the background, while commit() blocks until the write is done.
 */
package com.tornetra.aoying.storewood.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存取"tools"偏好设置的工具类
 */


public class AppPrefs {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    public static void init(Context context) {
        // Keeping the application context rather than the caller's avoids holding an Activity in a
        // static field, which is what the lint suppression covers.
        appContext = context.getApplicationContext();

    }

    public static void saveEnterCode(Context context, String enterCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("enterCode", enterCode);
        editor.apply();
    }

    public static String loadEnterCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tools", Context.MODE_PRIVATE);
        return sharedPreferences.getString("enterCode", "");
    }

    public static void clearEnterCode() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("enterCode");
        // commit writes synchronously, so the code is gone from the file before this returns.
        editor.commit();
    }

    /**
     * 是否跳过付款
     */
    public static void setNoPay(boolean bool) {
        // setNoPay and saveNoPay write the same key, so either value is read back by isNoPay and
        // by hasNoPay.
        SharedPreferences preferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("no_pay", bool);
        editor.apply();
    }

    public static boolean isNoPay() {
        SharedPreferences preferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        // Reads false when the flag was never stored or has been removed.
        return preferences.getBoolean("no_pay", false);
    }


    /**
     * removeNoPay and clearNoPay both remove the same key synchronously; afterwards the readers
     * return false.
     */
    public static void removeNoPay() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("no_pay");
        editor.commit();
    }

    /**
     * 保存是否跳过付款
     */
    public static void saveNoPay(boolean noPay) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("no_pay", noPay);
        editor.apply();
    }

    /**
     * 读取是否跳过付款
     */
    public static boolean hasNoPay() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("no_pay", false);
    }

    public static void clearNoPay() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("tools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("no_pay");
        editor.commit();
    }


}
