/*
 * Dialog click listener that closes GetBlueDevicesList when a button is pressed.
 */
package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;

/**
 * Alert dialog listener for {@link GetBlueDevicesList}
 */
final class GetBlueDevicesListDismissListener implements DialogInterface.OnClickListener {

    final GetBlueDevicesList activity;

    @SuppressWarnings("javadoc")
    GetBlueDevicesListDismissListener(GetBlueDevicesList anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored; every click finishes the activity.
        activity.finish();
    }
}
