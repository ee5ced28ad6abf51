/*
 * Detects a camera through the camera2 service and reports true when that service lists at least
 * one camera id. CameraChecker calls it only on LOLLIPOP and later.
 */
package com.milerio.android.f;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The Camera2Checker is an utility class to determine if the device has a camera using the Camera
 * APIs (based on Android LOLLIPOP features).
 * 
 */
final class Camera2Checker {

    /**
     * Checks if the device has a camera available.
     * @param context the context
     * @return true, if available
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static boolean hasCamera2(final Context context) {
        // Stays false if the id list cannot be read, so an access failure is reported as having no
        // camera.
        boolean result = false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = manager.getCameraIdList();
            result = cameraIds.length > 0;
        } catch (CameraAccessException e) {
            // nope, could not determine
        }
        return result;
    }
}
