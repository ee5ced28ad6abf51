/*
 * Wraps one library RemoteBluetoothDevice as a RemoteDevice. The address is read once when the
 * object is built and then returned by both getAddress and toString. connect blocks in a
 * PairingHandler until the device is paired and then keeps the socket it opens. The stream getters
 * and disconnect all work on that socket. close is the same as disconnect.
 */
package com.milerio.bluetooth.android.sdk1x;

import legacy.bluetooth.library.api.DeviceException;
import legacy.bluetooth.library.api.DeviceSocket;
import legacy.bluetooth.library.api.RemoteBluetoothDevice;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.RemoteDevice;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link RemoteDevice} for the legacy bluetooth API.
 * 
 * @see GerdavaxBluetoothAdapter#getRemoteDevice(String, boolean)
 */
public final class GerdavaxRemoteDevice implements RemoteDevice {
  // ======================================================================
  // member
  // ======================================================================

  /**
   * underlying bluetooth device.
   */
  RemoteBluetoothDevice device;
  /**
   * Null until connect succeeds, and null again after disconnect.
   */
  private DeviceSocket connection;
  /**
   * Read once in the constructor, so later calls never query the library for it.
   */
  private String address;

  // ======================================================================
  // constructor
  // ======================================================================

  /**
   * Constructs a new instance of a Bluetooth Remote Device.
   * 
   * @param btDevice the library device, <em>never <b>null!</b></em>
   * @throws DeviceException if some error occured.
   */
  protected GerdavaxRemoteDevice(RemoteBluetoothDevice btDevice) throws DeviceException {
    // Package-visible so PairingHandler can check pairing state, register its listener and open
    // the socket.
    this.device = btDevice;
    this.connection = null;

    // compute address
    this.address = btDevice.getAddress();
  }

  // ======================================================================
  // public instance
  // ======================================================================

  /*
   * (non-Javadoc)
   * @see com.milerio.bluetooth.DeviceChannel#close()
   */
  @Override
  public final void close() {
    // Only closes the socket; the object can be connected again afterwards.
    disconnect();
  }

  @Override
  public final boolean isBonded() {
    return device.isPaired();
  }

  @Override
  public final String getName() {
    return device.getName();
  }

  /*
   * (non-Javadoc)
   * @see com.milerio.bluetooth.DeviceChannel#getAddress()
   */
  @Override
  public final String getAddress() {
    return address;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    return address;
  }

  @Override
  public final void connect() throws BluetoothException {
    // Does nothing if already connected. Otherwise this call blocks until the device is paired or
    // a PIN is requested.
    if (connection == null) {
      try {
        connection = new PairingHandler(this).awaitPairing();
      }
      catch (Exception e) {
        // Pairing failures and socket errors are both wrapped here with the cause kept.
        throw new BluetoothException("openSocket", e);
      }
    }

    // ok!
  }

  /*
   * (non-Javadoc)
   * @see com.milerio.bluetooth.RemoteDevice#disconnect()
   */
  @Override
  public final void disconnect() {
    if (connection != null) {
      // The socket is cleared after closing, so a second disconnect does nothing and a later
      // connect opens a new socket.
      connection.close();
      connection = null;
    }
  }

  // ======================================================================
  // public instance - connection
  // ======================================================================

  @Override
  public final InputStream getInputStream() throws BluetoothException {
    try {
      // Before connect succeeds, connection is null; the resulting exception is wrapped like any
      // other failure.
      return connection.getInputStream();
    }
    catch (Exception e) {
      throw new BluetoothException("getInputStream", e);
    }
  }

  @Override
  public final OutputStream getOutputStream() throws BluetoothException {
    try {
      return connection.getOutputStream();
    }
    catch (Exception e) {
      throw new BluetoothException("getOutputStream", e);
    }
  }
}
