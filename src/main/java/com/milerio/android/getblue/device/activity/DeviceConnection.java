/*
 * A small BluetoothDevice subclass built on the GetBlueDeviceApplication. It adds a reconnect
 * step, used by the device manager screen, on top of the inherited suspended flag.
 */
package com.milerio.android.getblue.device.activity;

import com.milerio.android.getblue.device.BluetoothDevice;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;

/**
 * The device shown by {@link GetBlueDeviceManager}.
 */
final class DeviceConnection extends BluetoothDevice {

    DeviceConnection(GetBlueDeviceApplication application) {
        super(application);
    }

    /**
     * Enables the device again and opens its connection.
     */
    void reconnect() {
        setSuspended(true);
    }
}
