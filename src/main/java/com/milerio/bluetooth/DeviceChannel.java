package com.milerio.bluetooth;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to bluetooth communication channel (e.g. used by socket or remote
 * device).
 * 
 */
public interface DeviceChannel {
  /**
   * @return the device name.
   */
  String getName();

  /**
   * @return the device address.
   */
  String getAddress();

  /**
   * Returns the input stream on this channel.
   * 
   * @return the input stream.
   */
  InputStream getInputStream() throws BluetoothException;

  /**
   * Returns the output stream on this channel.
   * 
   * @return the output stream.
   */
  OutputStream getOutputStream() throws BluetoothException;

  /**
   * Closes this channel.
   */
  void close() throws BluetoothException;
}
