/*
 * Parses JSON into the given class with a new Gson instance; null, empty or unparseable input
 * yields null instead of an exception.
 */
package com.tornetra.aoying.storewood.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> clazz) {
        T response = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                response = new Gson().fromJson(json, clazz);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return response;
    }
}
