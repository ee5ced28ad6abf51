package com.milerio.bluetooth;

/**
 * Device discovery listener.
 * 
 */
public interface DiscoveryListener {
  /**
   * Invoked if discovery has finished.
   */
  void onDiscoveryFinished();

  /**
   * Invoked if some devices are found.
   * 
   * @param count the number of found devices.
   */
  void onDevicesFound(int count);

  /**
   * Invoked if a device has been found.
   * 
   * @param device the device, <em>never null!</em>
   */
  void onDeviceFound(RemoteDevice device);
}
