package com.milerio.bluetooth;

/**
 * Interface to a remote bluetooth device.
 * 
 */
public interface RemoteDevice extends DeviceChannel {
  /**
   * @return true if bonded (paired) with host, false if not.
   */
  boolean isBonded();

  /**
   * Connects the device.
   */
  void connect() throws BluetoothException;

  /**
   * Disconnects the device.
   */
  void disconnect() throws BluetoothException;
}
