package com.milerio.bluetooth;

/**
 * (Optional) pairing callback.
 * 
 */
public interface PairingCallback {
  /**
   * Invoked if a PIN is requested.
   */
  void onPinRequested();
}
