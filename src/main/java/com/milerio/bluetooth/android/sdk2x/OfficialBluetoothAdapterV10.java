package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.RemoteDevice;

/**
 * Variant of {@link OfficialBluetoothAdapter} whose remote devices may connect
 * over insecure RFCOMM sockets.
 */
@SuppressLint("NewApi")
public class OfficialBluetoothAdapterV10 extends OfficialBluetoothAdapter {

	/**
	 * @throws BluetoothException if Bluetooth is not supported (=no adapter
	 *             installed)
	 */
	public OfficialBluetoothAdapterV10(Context context)
		throws BluetoothException {
		super(context);
	}

	/**
	 * Unlike the base class, devices from this adapter can open insecure RFCOMM sockets.
	 */
	@Override
	public final boolean supportsSockets() {
		return true;
	}

	@Override
	public final RemoteDevice getRemoteDevice(String address, boolean insecure) {
		BluetoothDevice device = this.adapter.getRemoteDevice(address);
		return new InsecureBluetoothConnection(this.adapter, device, insecure);
	}
}
