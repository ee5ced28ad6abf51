/*
 * Stand-in for the InactivityTimer of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android), which no package registry serves. It closes nothing on inactivity here.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public final class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    public void onActivity() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void shutdown() {
    }
}
