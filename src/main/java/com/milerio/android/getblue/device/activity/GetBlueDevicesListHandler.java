/*
 * Handles messages posted by the discovery callback. Found devices are added to the activity's
 * device list, and scan completion shows a toast and calls onScanCompleted.
 */
package com.milerio.android.getblue.device.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.milerio.android.R;
import com.milerio.bluetooth.RemoteDevice;

/**
 * Message handler for GetBlue devices discovery and scan results
 */
final class GetBlueDevicesListHandler extends Handler {

    private final GetBlueDevicesList activity;

    GetBlueDevicesListHandler(GetBlueDevicesList anActivity) {
        activity = anActivity;
    }
    
    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // obj carries the RemoteDevice; DeviceListAdapter.add drops a device whose address is
        // already listed.
        case 2: { // device found
            RemoteDevice device = (RemoteDevice) msg.obj;
            activity.devicesAdapter.add(device);
            break;
        }

        case 3: { // scan completed
            // arg1 carries the number of devices found, formatted into the message.
            String text = activity.getString(R.string.scan_completed_message, msg.arg1);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            activity.onScanCompleted();
            break;
        }

        default:
            // Any other message code is ignored.
            break;
        }
    }
}
