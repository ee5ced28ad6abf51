/*
 * Dialog click listener that sends any button press to GetBlueDeviceManager.onDialogConfirmed.
 */
package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener of the {@link GetBlueDeviceManager} activity
 */
final class GetBlueDeviceManagerActionListener implements DialogInterface.OnClickListener {

    private final GetBlueDeviceManager activity;

    @SuppressWarnings("javadoc")
    GetBlueDeviceManagerActionListener(GetBlueDeviceManager anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so every button wired to this listener
        // confirms.
        activity.onDialogConfirmed();
    }
}
