package com.milerio.android.getblue.device.activity;

import android.os.Message;
import android.util.Log;

import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.RemoteDevice;

/**
 * Discovery listener forwarding the scan results to the handler of {@link GetBlueDevicesList}
 */
final class GetBlueDevicesListScanCallback implements DiscoveryListener {

    private final GetBlueDevicesList activity;
    
    /**
     * Creates the listener
     * @param anActivity {@link GetBlueDevicesList} activity hosting the listener
     */
    GetBlueDevicesListScanCallback(GetBlueDevicesList anActivity) {
        activity = anActivity;
    }
    
    /* (non-Javadoc)
     * @see com.milerio.bluetooth.DiscoveryListener#onDiscoveryFinished()
     */
    @Override
    public void onDiscoveryFinished() {
        Log.i(GetBlueDevicesList.TAG, "scanFinished");
    }

    /* (non-Javadoc)
     * @see com.milerio.bluetooth.DiscoveryListener#onDeviceFound(com.milerio.bluetooth.RemoteDevice)
     */
    @Override
    public void onDeviceFound(RemoteDevice device) {
        Log.i(GetBlueDevicesList.TAG, "deviceFound " + device.toString());
        // Code 2 must match GetBlueDevicesListHandler. The device is handed to the handler instead
        // of being added to the adapter here.
        Message msg = activity.handler.obtainMessage(2);
        msg.obj = device;
        msg.sendToTarget();
    }

    /* (non-Javadoc)
     * @see com.milerio.bluetooth.DiscoveryListener#onDevicesFound(int)
     */
    @Override
    public void onDevicesFound(int count) {
    	Log.i(GetBlueDevicesList.TAG, "scanCompleted: " + count + " devices found");
        // Code 3 marks the end of the scan; the count goes in arg1 for the completion toast.
        Message msg = activity.handler.obtainMessage(3);
        msg.arg1 = count;
        msg.sendToTarget();
    }
}
