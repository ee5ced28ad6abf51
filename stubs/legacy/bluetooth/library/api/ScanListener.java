/*
 * Stand-in for ScanListener of the old Android 1.x Bluetooth library (legacy.bluetooth.library.api),
 * which no package registry serves: the members that com.milerio.bluetooth.android.sdk1x calls.
 */
package legacy.bluetooth.library.api;

import java.util.ArrayList;

public interface ScanListener {
    void onDeviceFound(String address);

    void onDevicesFound(ArrayList addresses);

    void onScanFinished();
}
