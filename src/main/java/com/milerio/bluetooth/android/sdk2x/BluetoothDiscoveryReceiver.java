/*
 * Turns the broadcast events of a running discovery into calls on the listener set by the adapter.
 * Bonded devices are reported once at the start, newly found unbonded devices as they arrive, and
 * at the end the count and a finished call. The discovering flag and deviceCount carry state
 * between these events. Both are reset when discovery finishes, together with the listener, so
 * later broadcasts are ignored until the adapter sets a new listener.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.milerio.bluetooth.DiscoveryListener;

import java.util.Set;

final class BluetoothDiscoveryReceiver
	extends BroadcastReceiver {

	final OfficialBluetoothAdapter adapter;

	/**
	 * Set directly by the adapter before each discovery; while it is null, every broadcast is
	 * ignored.
	 */
	DiscoveryListener listener = null;
	private int deviceCount;
	private boolean discovering;

	public BluetoothDiscoveryReceiver(OfficialBluetoothAdapter adapter) {
		super();

		this.adapter = adapter;
		this.listener = null;
		this.deviceCount = 0;
		this.discovering = false;
	}

	public final boolean addBondedDevices() {
		// Both startDiscovery and the started broadcast call this method, and the flag keeps
		// bonded devices from being reported twice; it returns true either way.
		if (!discovering) {
			discovering = true;

			Set<BluetoothDevice> pairedDevices =
				this.adapter.adapter.getBondedDevices();

			for (BluetoothDevice device : pairedDevices) {
				Log.i("TEC-IT Bluetooth", "Device " + device.getName()
					+ " bounded");
				this.listener.onDeviceFound(new AndroidBluetoothConnection(
					this.adapter.adapter, device));
				this.deviceCount++;
			}
		}
		return discovering;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Discovery reports only new (un-bonded) devices here
		String action = intent.getAction();

		if (this.listener != null) {
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device =
					intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					listener.onDeviceFound(new AndroidBluetoothConnection(
						this.adapter.adapter, device));

					this.deviceCount++;
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				addBondedDevices();
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Example: two bonded devices and one new device found give onDevicesFound(3).
				this.listener.onDevicesFound(this.deviceCount);
				this.listener.onDiscoveryFinished();
				// Clearing the listener ends reporting, so stray found broadcasts after the finish
				// are dropped.
				this.listener = null;

				this.deviceCount = 0;
				this.discovering = false;
			}
		}
	}
}
