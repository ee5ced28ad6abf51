package com.milerio.getblue;

/**
 * Device description interface.
 */
public interface DeviceInfo {

    /**
     * Returns the name of this device.
     * 
     * @return The device name or <code>null</code>.
     */
    String getDeviceName();

    /**
     * Returns the address of this device.
     * 
     * @return The device address.
     */
    String getAddress();

    /**
     * Check if the device is enabled.
     * 
     * @return If enabled, then true, false if disabled for some reasons!
     */
    boolean isEnabled();

}
