package com.tornetra.aoying.storewood.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    /**
     * VERBOSE
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * DEBUG
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * INFO
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * WARN
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * ERROR
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
