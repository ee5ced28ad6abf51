/*
 * Adapts scan callbacks from the legacy library to the DiscoveryListener passed to startDiscovery.
 * Each reported address is turned into a RemoteDevice through the owning adapter before it is
 * passed on.
 */
package com.milerio.bluetooth.android.sdk1x;

import legacy.bluetooth.library.api.ScanListener;

import android.util.Log;

import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.RemoteDevice;

import java.util.ArrayList;

/**
 * Forwards the {@link ScanListener} events to a {@link DiscoveryListener}.
 * 
 */
final class DiscoveryForwarder implements ScanListener {
  // members
  final GerdavaxBluetoothAdapter owner;
  /**
   * Receives every forwarded event; fixed for the lifetime of this forwarder.
   */
  private DiscoveryListener base;

  /**
   * Constructor.
   */
  public DiscoveryForwarder(GerdavaxBluetoothAdapter owner,
    DiscoveryListener base) {
    // members
    this.owner = owner;
    this.base = base;
  }

  // ==========================================================================
  //
  // interface ScanListener
  //
  // ==========================================================================

  @Override
  public final void onDeviceFound(String address) {
    // If a device object cannot be created, the error is logged and the listener never hears of
    // that address.
    try {
      // Device
      RemoteDevice device = owner.getRemoteDevice(address, true);
      // The device is created without connecting, because the adapter ignores the connect flag.
      base.onDeviceFound(device);
    }
    catch (Exception e) {
      Log.e("TEC-IT Bluetooth", "Error in create instance for device "
        + address, e);
    }
  }

  @Override
  public final void onDevicesFound(ArrayList addresses) {
    // Only the number of addresses is forwarded, not the addresses themselves.
    base.onDevicesFound(addresses.size());
  }

  @Override
  public final void onScanFinished() {
    base.onDiscoveryFinished();
  }
}
