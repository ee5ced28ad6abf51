package com.milerio.bluetooth;

/**
 * Bluetooth adapter interface.
 */
public interface BluetoothAdapter {
  /**
   * Indicate whether socket is present or not. Some bluetooth implementations
   * does not show this capability (e.g. Android/Gerdavax).
   * 
   * @return true if it does supports sockets.
   */
  boolean supportsSockets();

  /**
   * Indicate whether pairing is present or not. Some bluetooth implementations
   * does not show this capability (e.g. Android/Gerdavax).
   * 
   * @return true if it does supports pairing.
   */
  boolean supportsPairing();

  /**
   * @return the local name.
   */
  String getLocalName();

  /**
   * @return the local address.
   */
  String getLocalAddress();

  /**
   * @return true if enabled, false if not.
   */
  boolean isEnabled();

  /**
   * Requests pairing.
   * 
   * @param callback, the callback, never null!
   * @return true if paired.
   */
  boolean requestPairing(PairingCallback callback) throws BluetoothException;

  /**
   * Returns the remote device for specified id.
   * 
   * @param id the device id, never null!
   * @param connect the connect flag
   * @return the device, never null!
   */
  RemoteDevice getRemoteDevice(String id, boolean connect)
    throws BluetoothException;

  /**
   * Starts discovery, if not already performing.
   * 
   * @param listener the listener, never null!
   * @return true if started, false if already started.
   */
  boolean startDiscovery(DiscoveryListener listener) throws BluetoothException;

  /**
   * Stops discovery, if running.
   * 
   * @return true if discovery stopped, false if not running.
   */
  boolean stopDiscovery() throws BluetoothException;

  /**
   * Returns the bluetooth session for specified id.
   * 
   * @param id the device id, never null!
   * @return session;
   */
  BluetoothSession getSession(String id) throws BluetoothException;

  /**
   * Releases this adapter.
   */
  void release() throws BluetoothException;
}
