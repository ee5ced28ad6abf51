/*
 * Connection kinds that DeviceSettings stores by name and GetBlueDeviceManager turns into data
 * sources.
 */
package com.milerio.android.bluescanner;

public enum ConnectionType2 {
    LOCAL,
    BLUETOOTH,
    TCP_SERVER,
    TCP_CLIENT,
    WEBSOCKET_CLIENT,
    WEBSOCKET_SERVER,
    /**
     * Office Add-In
     */
    OFFICE_ADDIN;
}
