/*
 * Turns a finished crop screen into a callback. Only a RESULT_OK result that has data, a callback
 * and request code 1102 (the code CropStarter uses) reaches onCropped, and only when the
 * "photo_crop_uri" extra is present.
 */
package com.tornetra.aoying.storewood.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropResultHandler {

    // 回调接口
    public interface CropCallback {
        void onCropped(Uri croppedUri);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data, CropCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null && callback != null) {
            if (requestCode == 1102) {
                Uri resultUri = data.getParcelableExtra("photo_crop_uri");
                if (resultUri != null) {
                    callback.onCropped(resultUri);
                }
            }
        }
    }
}
