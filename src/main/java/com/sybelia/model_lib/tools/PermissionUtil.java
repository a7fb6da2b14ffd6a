package com.sybelia.model_lib.tools;

import android.hardware.Camera;

/** Permission checks for systems before runtime permissions (Android 5), where only use tells. */
public class PermissionUtil {

    /** Opens and releases the camera: false when the system refuses it. */
    @SuppressWarnings("deprecation")
    public static boolean cameraIsCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
