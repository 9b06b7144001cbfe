package com.tornetra.aoying.storewood.util;

import android.hardware.Camera;

public class PermissionUtils {

    /**
     * Tries to open the camera: this works without a context and also catches systems that deny
     * the camera without runtime permissions. The camera is released at once.
     */
    public static boolean hasCameraPermission() {
        try {
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
