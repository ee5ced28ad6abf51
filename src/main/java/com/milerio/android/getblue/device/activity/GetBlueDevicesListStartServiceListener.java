/*
 * Dialog click listener that starts the activity's Bluetooth service and locks the scan controls
 * while it runs.
 */
package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Dialog listener that starts the Bluetooth service of {@link GetBlueDevicesList}
 */
final class GetBlueDevicesListStartServiceListener implements DialogInterface.OnClickListener {

    final GetBlueDevicesList activity;

    @SuppressWarnings("javadoc")
    GetBlueDevicesListStartServiceListener(GetBlueDevicesList anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // If start throws, the catch only logs it and the lines after are skipped, so the
            // progress indicator stays off and the button and list stay enabled.
            activity.bluetoothService.start(activity);

            activity.setProgressBarIndeterminateVisibility(true);
            // Scanning and list selection stay off until the activity re-enables them.
            activity.scanButton.setEnabled(false);
            activity.devicesListView.setEnabled(false);
        } catch (Exception e) {
            Log.e(GetBlueDevicesList.TAG, "Error while starting Bluetooth service", e);
        }
    }
}
