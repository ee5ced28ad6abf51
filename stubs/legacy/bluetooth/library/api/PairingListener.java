/*
 * Stand-in for PairingListener of the old Android 1.x Bluetooth library (legacy.bluetooth.library.api),
 * which no package registry serves: the members that com.milerio.bluetooth.android.sdk1x calls.
 */
package legacy.bluetooth.library.api;

public interface PairingListener {
    void onPaired();

    void onPinRequested();
}
