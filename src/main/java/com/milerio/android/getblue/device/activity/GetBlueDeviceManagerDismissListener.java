package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener of the {@link GetBlueDeviceManager} activity
 */
final class GetBlueDeviceManagerDismissListener implements DialogInterface.OnClickListener {

    private final GetBlueDeviceManager activity;

    @SuppressWarnings("javadoc")
    GetBlueDeviceManagerDismissListener(GetBlueDeviceManager anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the dialog and leaves the device suspended.
        dialog.dismiss();
    }
}
