/*
 * Stand-in for the CameraManager of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android.camera), which no package registry serves. It drives
 * android.hardware.Camera: open on a surface, preview, auto-focus, and one preview frame at a time
 * through the camera's preview callback. Opening reads the front light (torch) and auto-focus
 * settings that BarcodePreferences writes; with auto-focus off it never asks the camera to focus.
 */
package com.google.zxing.client.android.camera;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager implements Camera.PreviewCallback {

    private final Application application;
    private final boolean landscape;
    private boolean autoFocus;
    private Camera camera;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Application application, boolean landscape) {
        this.application = application;
        this.landscape = landscape;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setDisplayOrientation(landscape ? 0 : 90);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
            Camera.Parameters parameters = camera.getParameters();
            // Only ON lights the torch, and AUTO leaves it off as OFF does, since nothing in this
            // stub reads the light sensor, unlike the app, which switches the torch by ambient
            // light in AUTO mode.
            if (FrontLightMode.ON.toString().equals(prefs.getString("preferences_front_light_mode", null))) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(parameters);
            autoFocus = prefs.getBoolean("preferences_auto_focus", true);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Each call focuses once with no callback, so focus is not repeated unless the caller asks
     * again, whereas the app's camera manager keeps re-focusing on its own while the preview runs.
     */
    public synchronized void requestAutoFocus() {
        if (camera != null && previewing && autoFocus) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // auto-focus is not supported by every camera
            }
        }
    }

    /** The next frame goes to the handler as (what, width, height, data). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Handler handler;
        synchronized (this) {
            handler = previewHandler;
            previewHandler = null;
        }
        if (handler != null && frameCamera != null) {
            Camera.Size size = frameCamera.getParameters().getPreviewSize();
            handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
        }
    }

    /** The whole frame. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
    }
}
