/*
 * Picks and builds the Bluetooth adapter for the running Android version. getInstance keeps one
 * shared provider and replaces its context on every call. Each getAdapter call creates a new
 * adapter, which receives the context from the latest getInstance call. The adapter class is
 * chosen by SDK level and loaded by name through reflection, so only the chosen implementation is
 * resolved. Any failure while choosing or building the adapter reaches the caller as a
 * BluetoothException.
 */
package com.milerio.bluetooth.android;

import android.content.Context;
import android.os.Build;

import com.milerio.bluetooth.AdapterProvider;
import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.BluetoothException;

/**
 * The common bluetooth API provider for Android OS.
 * 
 * @see AndroidBluetoothAdapter
 */
public final class AndroidBluetoothProvider implements AdapterProvider {
  /**
   * Singleton instance of {@link AndroidBluetoothProvider}
   */
  private static AndroidBluetoothProvider instance;
  /**
   * Shared by every caller of the singleton; the most recent getInstance argument wins, and
   * createAdapter passes it to the adapter constructor.
   */
  private Context context;
  
  /**
   * Creates new {@link AndroidBluetoothProvider} instance.
   */
  private AndroidBluetoothProvider() {
    // Ok
    this.context = null;
  }

  /**
   * @return the singleton, never null!
   */
  public static AndroidBluetoothProvider getInstance(Context context) {
    // return
    if (instance == null) {
      instance = new AndroidBluetoothProvider();
    }

    // Set on every call, not only on creation, so a later caller's context replaces an earlier
    // one.
    instance.context = context;
    return instance;
  }

  // ======================================================================
  // factory
  // ======================================================================

  /*
   * (non-Javadoc)
   * @see com.milerio.bluetooth.AdapterProvider#getAdapter()
   */
  @Override
  public final BluetoothAdapter getAdapter() throws BluetoothException {
    // Not cached: each call builds a fresh adapter instance.
    return createAdapter();
  }

  private AndroidBluetoothAdapter createAdapter() throws BluetoothException {
    // An emulator reports the model "sdk"; it is rejected before any class loading is tried.
    if (Build.MODEL.equals("sdk")) {
      throw new BluetoothException("Bluetooth disabled on SDK");
    }

    // Fallback level used if reading SDK_INT fails; it selects the sdk1x adapter.
    int sdk = Build.VERSION_CODES.CUPCAKE;
    try {
      // Read by reflection; any failure is ignored and the CUPCAKE fallback stays.
      sdk = android.os.Build.VERSION.class.getDeclaredField("SDK_INT")
        .getInt(null);
    }
    catch (Throwable e) {
      // do not care
    }

    try {
      String className = "com.milerio.bluetooth.android.";
      // Thresholds: below ECLAIR (5) uses the sdk1x adapter, below GINGERBREAD_MR1 (10) uses
      // OfficialBluetoothAdapter, otherwise the V10 variant. For example, level 8 is at least 5
      // and below 10, so it gets OfficialBluetoothAdapter.
      if (sdk < Build.VERSION_CODES.ECLAIR)
        className += "sdk1x.GerdavaxBluetoothAdapter";
      else if (sdk < Build.VERSION_CODES.GINGERBREAD_MR1)
        className += "sdk2x.OfficialBluetoothAdapter";
      else
        className += "sdk2x.OfficialBluetoothAdapterV10";

      // The chosen class must have a public constructor taking a Context.
      return (AndroidBluetoothAdapter) Class.forName(className)
        .getConstructor(new Class[] { Context.class })
        .newInstance(new Object[] { this.context });
    }
    catch (Throwable e) {
      // Wraps a missing class, a missing constructor or an exception thrown by the constructor,
      // keeping it as the cause.
      throw new BluetoothException("Unexcepted error for SDK "
        + Build.VERSION.SDK, e);
    }
  }
}
