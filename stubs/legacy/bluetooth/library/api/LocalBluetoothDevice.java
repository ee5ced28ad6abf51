/*
 * Stand-in for LocalBluetoothDevice of the old Android 1.x Bluetooth library
 * (legacy.bluetooth.library.api), which no package registry serves. It has no radio: it is enabled
 * while an instance is open, knows the devices added to it, and a scan reports them at once.
 */
package legacy.bluetooth.library.api;

import android.content.Context;

import java.util.ArrayList;

public class LocalBluetoothDevice {
    private static LocalBluetoothDevice instance;
    private static boolean scanning;

    private final ArrayList devices = new ArrayList();
    private ScanListener scanListener;

    public static LocalBluetoothDevice getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBluetoothDevice();
        }
        return instance;
    }

    public static String getLocalAddress() {
        return "00:00:00:00:00:00";
    }

    public static boolean isEnabled() {
        return instance != null;
    }

    public static boolean isScanning() {
        return scanning;
    }

    public static void stopScanning() {
        scanning = false;
    }

    public void close() {
        instance = null;
    }

    public String getName() {
        return "Bluetooth";
    }

    /** Adds a device that getRemoteDevice and scan then know. */
    public void addDevice(RemoteBluetoothDevice device) {
        devices.add(device);
    }

    public RemoteBluetoothDevice getRemoteDevice(String address) throws DeviceException {
        for (int i = 0; i < devices.size(); i++) {
            RemoteBluetoothDevice device = (RemoteBluetoothDevice) devices.get(i);
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return new RemoteBluetoothDevice(address, null, null);
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void scan() throws DeviceException {
        scanning = true;
        ArrayList found = new ArrayList();
        for (int i = 0; i < devices.size(); i++) {
            String address = ((RemoteBluetoothDevice) devices.get(i)).getAddress();
            found.add(address);
            scanListener.onDeviceFound(address);
        }
        scanListener.onDevicesFound(found);
        scanning = false;
        scanListener.onScanFinished();
    }
}
