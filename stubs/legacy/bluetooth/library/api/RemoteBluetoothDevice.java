/*
 * Stand-in for RemoteBluetoothDevice of the old Android 1.x Bluetooth library
 * (legacy.bluetooth.library.api), which no package registry serves: a device is paired when it
 * was given a socket, and an unpaired one never pairs.
 */
package legacy.bluetooth.library.api;

public class RemoteBluetoothDevice {
    private final String address;
    private final String name;
    private final DeviceSocket socket;
    private PairingListener pairingListener;

    public RemoteBluetoothDevice(String address, String name, DeviceSocket socket) {
        this.address = address;
        this.name = name;
        this.socket = socket;
    }

    public String getAddress() throws DeviceException {
        if (address == null) {
            throw new DeviceException("No address");
        }
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isPaired() {
        return socket != null;
    }

    public void setPairingListener(PairingListener listener) {
        this.pairingListener = listener;
    }

    public DeviceSocket openSocket() {
        return socket;
    }
}
