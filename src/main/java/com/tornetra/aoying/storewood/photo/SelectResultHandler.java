/*
 * Passes a finished photo selection to a callback. Only a RESULT_OK result that has data, a
 * callback and request code 1101 (the code SelectStarter uses) gets through. The path list is null
 * if the extra is missing.
 */
package com.tornetra.aoying.storewood.photo;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 处理返回图片原始结果
 */

public class SelectResultHandler {

    public interface SelectCallback {
        void onPhotosSelected(ArrayList<String> paths, CharSequence tag);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, SelectCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null && callback != null) {
            if (requestCode == 1101) {
                callback.onPhotosSelected(data.getStringArrayListExtra("selected_photo_paths"), data.getCharSequenceExtra("tag"));
            }
        }
    }
}
