package com.milerio.android.getblue.device;

import com.milerio.getblue.android.service.DataReaderCallback;
import com.milerio.getblue.android.service.Datasource;

/**
 * BluetoothDevice forwards every service data event and each accepted state change to all
 * registered implementations.
 */
public interface DeviceCallback extends DataReaderCallback {
    /**
     * Notification on state transition
     * 
     * @param source
     *            the data source of the device
     * @param newState
     *            the new state of the device
     * @param message
     *            the origin of the state change
     */
    public void onStateChanged(Datasource source, DeviceState newState, String message);
}
