/*
 * Connection variant that, when asked to, first tries an insecure RFCOMM socket. When that is not
 * asked for, or the attempt fails for any reason, it falls back to the secure socket of the parent
 * class.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.milerio.bluetooth.BluetoothException;

@SuppressLint("NewApi")
public final class InsecureBluetoothConnection extends
	AndroidBluetoothConnection {

	private boolean insecure;

	protected InsecureBluetoothConnection(
		BluetoothAdapter adapter,
		BluetoothDevice device,
		boolean insecure) {
		super(adapter, device);
		this.insecure = insecure;
	}

	@Override
	protected final BluetoothSocket createSocket(
		BluetoothDevice device)
		throws BluetoothException {

		BluetoothSocket socket = null;

		// With insecure false this block is skipped and the secure path runs directly.
		if (this.insecure) {
			try {
				socket =
					device
						.createInsecureRfcommSocketToServiceRecord(OfficialBluetoothAdapter.sppUuid);

				this.adapter.cancelDiscovery();
				socket.connect();
			}
			catch (Exception e) {
				if (socket != null) {
					try {
						socket.close();
					}
					catch (Exception e1) {
						e.printStackTrace();
					}
				}
				// Resetting to null after a failed attempt triggers the secure fallback below, so
				// the insecure error is never raised; only the fallback's error can reach the
				// caller.
				socket = null;
			}
		}

		// Fall back to a secure socket
		if (socket == null)
			socket = super.createSocket(device);

		return socket;
	}
}
