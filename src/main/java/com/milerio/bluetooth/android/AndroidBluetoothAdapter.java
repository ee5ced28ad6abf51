package com.milerio.bluetooth.android;

import android.content.Context;

import com.milerio.bluetooth.BluetoothAdapter;

/**
 * Base class of the Android bluetooth adapters, chosen by
 * {@link AndroidBluetoothProvider} depending on the SDK version.
 * 
 * @see BluetoothAdapter
 */
public abstract class AndroidBluetoothAdapter implements BluetoothAdapter {

  /**
   * Creates new {@link AndroidBluetoothAdapter} instance.
   */
  public AndroidBluetoothAdapter(Context context) {
    // Ok
  }
  
  /**
   * Empty default hooks; subclasses may override them to react to start and stop.
   */
  public void onStart() {
    // Empty
  }

  public void onStop() {
    // Empty
  }
}
