/*
 * Creates an OrientationListener on each resume and disables and drops it on pause. The listener
 * reports a change by calling onConfigurationChanged with null, which this class turns into a
 * camera restart. A real configuration still goes to the superclass.
 */
package com.milerio.android.bluescanner.activity;

import android.content.res.Configuration;

import com.milerio.android.bluescanner.OrientationListener;
import com.milerio.zxing.client.android.activity.CaptureSkeletonActivity;

/**
 * Capture screen that restarts the camera when the screen orientation changes.
 */
public abstract class ScannerBaseActivity extends CaptureSkeletonActivity {

    private OrientationListener orientationListener;

    @Override
    public void onResume() {
        super.onResume();
        // The listener enables itself
        orientationListener = new OrientationListener(this, this);
    }

    @Override
    public void onPause() {
        // Null when onPause comes before a matching onResume, or twice in a row.
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        super.onPause();
    }

    /**
     * OrientationListener passes null, which only restarts the camera.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (newConfig == null) {
            // A null configuration comes only from OrientationListener and restarts the camera
            // without the normal configuration handling.
            getController().restartCamera();
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }
}
