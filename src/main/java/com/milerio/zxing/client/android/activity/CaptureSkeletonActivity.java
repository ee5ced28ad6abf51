/*
 * Base activity that passes each lifecycle callback on to a CaptureController. The controller is
 * built in the constructor with this activity as both its host and its CaptureView, so subclasses
 * only supply the views and the result display.
 */
package com.milerio.zxing.client.android.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class CaptureSkeletonActivity extends Activity implements
        CaptureView {

    private CaptureController controller;

    public CaptureSkeletonActivity() {
        super();
        controller = new CaptureController(this, this);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        controller.init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the camera for the new orientation: stop clears the saved orientation and start
        // reads the current one. Nothing happens while the activity is paused.
        controller.restartCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.start();
    }

    @Override
    public void onPause() {
        // Decoding is stopped and the camera driver closed before the activity itself pauses.
        controller.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the focus and camera keys, so the system does not act on them;
        // any other key gets the default handling.
        return CaptureController.isScanKey(keyCode)
                || super.onKeyDown(keyCode, event);
    }

    protected final CaptureController getController() {
        return controller;
    }

}
