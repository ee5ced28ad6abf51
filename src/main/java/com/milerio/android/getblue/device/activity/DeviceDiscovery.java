/*
 * Starts a single Bluetooth discovery on the application-wide adapter for a device list screen.
 * Devices that are found are routed to a scan callback bound to that screen.
 */
package com.milerio.android.getblue.device.activity;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.android.AndroidBluetoothProvider;

/**
 * Starts the Bluetooth discovery of {@link GetBlueDevicesList}; the found devices reach its
 * handler through {@link GetBlueDevicesListScanCallback}.
 */
final class DeviceDiscovery {

    void start(GetBlueDevicesList activity) throws BluetoothException {
        // A false return from startDiscovery becomes a BluetoothException, so callers only have to
        // handle the exception.
        if (!AndroidBluetoothProvider.getInstance(activity).getAdapter()
                .startDiscovery(new GetBlueDevicesListScanCallback(activity))) {
            throw new BluetoothException("Discovery not started");
        }
    }
}
