/*
 * Stand-in for DeviceException of the old Android 1.x Bluetooth library (legacy.bluetooth.library.api),
 * which no package registry serves.
 */
package legacy.bluetooth.library.api;

public class DeviceException extends Exception {
    public DeviceException(String message) {
        super(message);
    }
}
