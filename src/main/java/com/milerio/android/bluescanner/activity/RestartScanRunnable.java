/*
 * Runnable whose run calls the scanner activity's restartScan.
 */
package com.milerio.android.bluescanner.activity;

final class RestartScanRunnable implements Runnable {
    final BarcodeScannerActivity activity;

    RestartScanRunnable(BarcodeScannerActivity a) {
        activity = a;
    }
    
    @Override
    public void run() {
        activity.restartScan();
    }
}
