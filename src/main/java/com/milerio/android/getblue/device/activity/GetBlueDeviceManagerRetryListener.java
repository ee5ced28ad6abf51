/*
 * Dialog click listener that retries the connection held by GetBlueDeviceManager.
 */
package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener of the {@link GetBlueDeviceManager} activity
 */
final class GetBlueDeviceManagerRetryListener implements DialogInterface.OnClickListener {

    private final GetBlueDeviceManager activity;

    @SuppressWarnings("javadoc")
    GetBlueDeviceManagerRetryListener(GetBlueDeviceManager anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The connection field is read directly from the activity, and the same reconnect runs
        // whatever button index is passed.
        activity.connection.reconnect();
    }
}
