/*
 * Chooses a camera test by platform level: the camera2 check from LOLLIPOP on, the legacy camera
 * count from GINGERBREAD on, and otherwise an assumed camera.
 */
package com.milerio.android.f;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

/**
 * The CameraChecker is an utility class designed to check if the device has a camera. The test is
 * done based on the API level of the device.
 * 
 */
public final class CameraChecker {

    /**
     * Checks if the device has a camera available.
     * @param context the context
     * @return true, if available
     */
    @SuppressWarnings("deprecation")
    public static boolean hasCamera(final Context context) {
        // Starts true, so devices older than GINGERBREAD, where neither API applies, report a
        // camera.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = Camera2Checker.hasCamera2(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            result = Camera.getNumberOfCameras() > 0;
        }

        return result;
    }

}
