package com.milerio.android.getblue.device.activity;

import android.content.DialogInterface;

/**
 * Prompt dialog listener for {@link GetBlueDevicesList}
 */
final class GetBlueDevicesListPromptListener implements DialogInterface.OnClickListener {

    /**
     * Button index 0 selects the first option, and every other index selects the second.
     */
    final GetBlueDevicesList activity;

    @SuppressWarnings("javadoc")
    GetBlueDevicesListPromptListener(GetBlueDevicesList anActivity) {
        activity = anActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // true when the first option is selected
        activity.onOptionSelected(which == 0);
    }
}
