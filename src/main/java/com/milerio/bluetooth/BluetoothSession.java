package com.milerio.bluetooth;

/**
 * Bluetooth session interface.
 * 
 */
public interface BluetoothSession {
  /**
   * Returns the device handle if already connected.
   * 
   * @return the handle to connection.
   */
  DeviceChannel getConnection() throws BluetoothException;

  /**
   * (Disconnects and) closes this session.
   */
  void close() throws BluetoothException;
}
