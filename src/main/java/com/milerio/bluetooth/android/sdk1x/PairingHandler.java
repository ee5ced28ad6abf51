/*
 * Waits for a legacy remote device to become paired, then opens its socket. The constructor reads
 * the current pairing state and registers itself as the device's pairing listener. awaitPairing
 * then polls once a second. onPaired lets the loop finish, while onPinRequested makes the next
 * check fail. There is no timeout: the loop ends only when the device is paired or a PIN is
 * requested.
 */
package com.milerio.bluetooth.android.sdk1x;

import legacy.bluetooth.library.api.DeviceSocket;
import legacy.bluetooth.library.api.PairingListener;

import android.util.Log;

import com.milerio.bluetooth.BluetoothException;

/**
 * Implementation of {@link PairingListener} for the legacy bluetooth API.
 * 
 */
final class PairingHandler implements PairingListener {
  // members
  final GerdavaxRemoteDevice owner;
  /**
   * Volatile so that values set by the listener callbacks are seen by the thread looping in
   * awaitPairing.
   */
  private volatile String pinError;
  private volatile boolean paired;

  /**
   * Constructor.
   */
  public PairingHandler(GerdavaxRemoteDevice owner) {
    // members
    this.owner = owner;
    this.pinError = null;
    this.paired = false;

    // access
    this.paired = owner.device.isPaired();
    // Registered after the current state is read, so a device that is already paired skips the
    // wait.
    owner.device.setPairingListener(this);
  }

  // ==========================================================================
  //
  // Pairing Handler
  //
  // ==========================================================================

  /**
   * Waits for pairing to succeed.
   * 
   * @throws BluetoothException if pairing has failed.
   * @return pairing connection of the device
   */
  public final DeviceSocket awaitPairing() throws BluetoothException {
    // wait
    while (true) {
      if (paired)
        break;

      try {
        // The PIN error is checked only after each one-second sleep, so a failure can take up to a
        // second to surface.
        Thread.sleep(1000);
        if (pinError != null) {
          throw new BluetoothException(pinError);
        }
      }
      catch (BluetoothException e) {
        // Rethrown here so that the catch-all below does not swallow it.
        throw e;
      }
      catch (Throwable e) {
        // An interrupted sleep is logged and the wait goes on.
        Log.e("TEC-IT Bluetooth V1", "Sleep error", e);
      }
    }

    // ok!
    return owner.device.openSocket();
  }

  // ==========================================================================
  //
  // interface PairingListener
  //
  // ==========================================================================

  @Override
  public final void onPaired() {
    Log.i("TEC-IT Bluetooth V1", "paired");
    this.paired = true;
  }

  @Override
  public final void onPinRequested() {
    Log.i("TEC-IT Bluetooth V1", "pinRequested");
    // Any PIN request ends the wait with an error, because entering a PIN is not handled.
    this.pinError = "PIN requested";
  }
}
