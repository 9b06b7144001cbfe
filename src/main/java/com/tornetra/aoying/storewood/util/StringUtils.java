/*
 * Wraps TextUtils.isEmpty, so callers get one check that treats null and "" alike.
 */
package com.tornetra.aoying.storewood.util;

import android.text.TextUtils;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
