package com.tornetra.aoying.storewood.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast创建复用实例
 */


public class ToastHelper {
    /**
     * One Toast is reused, so new text replaces the shown one. It keeps the application context,
     * not the first caller's.
     */
    private static Toast toast = null;

    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
