/*
 * Lists the device states BluetoothDevice reports to its callbacks and maps the service's
 * connection states onto them. fromServiceState translates the four names both sides share and
 * returns null for any other value, so it never yields UNCONFIGURED, NO_AVAILABLE or SUSPENDED.
 */
package com.milerio.android.getblue.device;

import com.milerio.getblue.ConnectionState;

public enum DeviceState {
    UNCONFIGURED, NO_AVAILABLE, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, SUSPENDED;

    public final static DeviceState fromServiceState(final ConnectionState newState) {
        final DeviceState deviceState;
        switch (newState) {
            case CONNECTING:
                deviceState = CONNECTING;
                break;
            case CONNECTED:
                deviceState = CONNECTED;
                break;
            case DISCONNECTING:
                deviceState = DISCONNECTING;
                break;
            case DISCONNECTED:
                deviceState = DISCONNECTED;
                break;
            default:
                deviceState = null;
                break;
        }
        return deviceState;
    }
}
