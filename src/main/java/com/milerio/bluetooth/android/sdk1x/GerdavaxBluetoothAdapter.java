/*
 * Implements the adapter contract on top of the legacy LocalBluetoothDevice library. Pairing,
 * sockets and sessions are reported as unsupported, and the related calls always throw. The local
 * name and address are read once and cached. Discovery installs a DiscoveryForwarder as the
 * library's scan listener, so scan results come back through getRemoteDevice as
 * GerdavaxRemoteDevice objects. release closes the library device and drops the reference.
 */
package com.milerio.bluetooth.android.sdk1x;

import legacy.bluetooth.library.api.LocalBluetoothDevice;
import legacy.bluetooth.library.api.RemoteBluetoothDevice;

import android.content.Context;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.BluetoothSession;
import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.PairingCallback;
import com.milerio.bluetooth.RemoteDevice;
import com.milerio.bluetooth.android.AndroidBluetoothAdapter;

/**
 * Implementation of {@link BluetoothAdapter} for Android/Gerdavax.
 * 
 * @see AndroidBluetoothProvider
 */
public class GerdavaxBluetoothAdapter extends AndroidBluetoothAdapter {
  // adapter
  private LocalBluetoothDevice sdkAdapter;


  /**
   * Cache for the local name; null means it has not been read yet or the last read failed.
   */
  private String localName;
  /**
   * Cache for the local address, with the same null meaning as localName.
   */
  private String localAddress;

  /**
   * Constructor.
   */
  public GerdavaxBluetoothAdapter(Context context) {
    super(context);

    // adapter
    this.sdkAdapter = LocalBluetoothDevice.getInstance(context);

    // cache
    this.localName = null;
    this.localAddress = null;
  }

  // ======================================================================
  // Bluetooth Adapter
  // ======================================================================

  @Override
  public final void release() {
    // close
    if (this.sdkAdapter != null) {
      // Safe to call twice: the null check makes a second release do nothing.
      this.sdkAdapter.close();
      // After this, calls that use sdkAdapter no longer reach the library.
      this.sdkAdapter = null;
    }
  }

  @Override
  public final boolean supportsPairing() {
    // Always false, matching the requestPairing method that always throws.
    return false;
  }

  @Override
  public final boolean supportsSockets() {
    // Always false; getSession below always throws.
    return false;
  }

  @Override
  public final BluetoothSession getSession(String bdAddress)
    throws BluetoothException {
    throw new BluetoothException("Not yet supported");
  }

  @Override
  public final String getLocalAddress() {
    // A failed read leaves the field null, so the next call tries again.
    if (this.localAddress == null) {
      try {
        // Static library call; it does not go through sdkAdapter.
        this.localAddress = LocalBluetoothDevice.getLocalAddress();
      }
      catch (Exception e) {
        // do not care
        e.printStackTrace();
      }
    }

    return this.localAddress;
  }

  @Override
  public final String getLocalName() {
    // Same lazy caching as getLocalAddress, but this value is read through the instance.
    if (this.localName == null) {
      try {
        this.localName = this.sdkAdapter.getName();
      }
      catch (Exception e) {
        // do not care
        e.printStackTrace();
      }
    }

    return this.localName;
  }

  @Override
  public final boolean isEnabled() {
    // Any library exception is printed and reported as disabled.
    boolean result = false;

    try {
      result = LocalBluetoothDevice.isEnabled();
    }
    catch (Exception e) {
      // do not care
      e.printStackTrace();
    }

    return result;
  }

  @Override
  public final boolean requestPairing(PairingCallback pairingCallback)
    throws BluetoothException {
    throw new BluetoothException("Not yet supported");
  }

  @Override
  public final RemoteDevice getRemoteDevice(String id, boolean connect)
    throws BluetoothException {
    try {
      // The connect flag is ignored; the connection is only made later by RemoteDevice.connect.
      RemoteBluetoothDevice sdkDevice = this.sdkAdapter.getRemoteDevice(id);
      return new GerdavaxRemoteDevice(sdkDevice);
    }
    catch (Exception e) {
      throw new BluetoothException("Failed create remote device " + id, e);
    }
  }

  @Override
  public final boolean startDiscovery(DiscoveryListener listener)
    throws BluetoothException {
    boolean result = false;

    try {
      // Returns false without changing the listener if a scan is already running.
      if (!LocalBluetoothDevice.isScanning()) {
        // Each started scan installs a new forwarder, which replaces the listener of any earlier
        // scan.
        this.sdkAdapter.setScanListener(new DiscoveryForwarder(this, listener));
        this.sdkAdapter.scan();
        result = true;
      }
    }
    catch (Exception e) {
      throw new BluetoothException("Failed startDiscovery", e);
    }

    return result;
  }

  @Override
  public final boolean stopDiscovery() throws BluetoothException {
    boolean result = false;

    try {
      // Static check, so this stops a scan no matter which object started it.
      if (LocalBluetoothDevice.isScanning()) {
        LocalBluetoothDevice.stopScanning();
        result = true;
      }
    }
    catch (Exception e) {
      throw new BluetoothException("Failed cancelDiscovery", e);
    }

    return result;
  }
}
