/*
 * Emulator adapter with a fixed set of devices built in the constructor and no real hardware.
 * Discovery is handled by a DiscoveryTask that reads the devices array and reports the devices on
 * a timer. The discoveryTask field records whether a task exists: startDiscovery refuses while it
 * is set, and stopDiscovery cancels it and clears the field. Pairing calls the callback at once,
 * and server sessions are not provided.
 */
package com.milerio.bluetooth.emulator;

import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.BluetoothSession;
import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.PairingCallback;
import com.milerio.bluetooth.RemoteDevice;

/**
 * A class that simulates a bluetooth adapter with 3 dummy devices. The first
 * device sends the given serial numbers, the others send generated barcodes.
 */
public class DummyBluetoothAdapter
	implements BluetoothAdapter {

	private static final String[] serials =
		{"S440010300010340", "PQ53278987",
			 "53287986436436909786", "FNHGD678798532", "55748798",
			 "FZUFDO888886353", "N808916"};

	/**
	 * Package visible so that DiscoveryTask can read it; only the constructor writes it.
	 */
	DummyBluetoothDevice[] devices;
	private DiscoveryTask discoveryTask;

	/**
	 * Never set to false in this class, so isEnabled always returns true.
	 */
	private boolean enabled = true;

	public DummyBluetoothAdapter() {

		devices = new DummyBluetoothDevice[3];

		// Index 0 becomes a named device streaming the serial list, while indexes 1 and 2 get
		// addresses 01:11:22:33:AA:BB and 02:11:22:33:AA:BB through the other constructor.
		for (int i = 0; i < devices.length; i++)
			if (i == 0)
				devices[i] =
					new DummyBluetoothDevice("VoyagerBT 5605430688",
						"00:0C:A7:01:CE:DE",
						new SerialInputStream(serials));
			else
				devices[i] =
					new DummyBluetoothDevice("0" + i + ":11:22:33:AA:BB");
	}

	@Override
	public final boolean stopDiscovery() {
		boolean result;
		if (this.discoveryTask == null)
			result = false;
		else {
			this.discoveryTask.cancelTask();
			this.discoveryTask = null;
			result = true;
		}
		return result;
	}

	@Override
	public final void release() {
		stopDiscovery();
	}

	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final boolean requestPairing(final PairingCallback callback) {
		// The callback runs synchronously on the caller's thread before true is returned.
		callback.onPinRequested();
		return true;
	}

	@Override
	public final RemoteDevice getRemoteDevice(String address, boolean secure) {
		RemoteDevice result = null;
		// Linear search on the exact address string; an unknown address returns null, and the
		// secure flag is not used.
		for (int i = 0; i < devices.length; i++)
			if (devices[i].getAddress().equals(address)) {
				result = devices[i];
				break;
			}

		return result;
	}

	@Override
	public final boolean supportsPairing() {
		return false;
	}

	@Override
	public final boolean supportsSockets() {
		return false;
	}

	@Override
	public final boolean startDiscovery(DiscoveryListener listener) {
		boolean result;

		// Only one simulated discovery can exist at a time; a second start returns false until
		// stopDiscovery clears the field.
		if (this.discoveryTask != null)
			result = false;
		else {
			this.discoveryTask = new DiscoveryTask(this, listener);
			result = true;
		}
		return result;
	}

	@Override
	public final BluetoothSession getSession(String name)
		throws BluetoothException {
		throw new BluetoothException("Not yet supported");
	}

	@Override
	public final String getLocalAddress() {
		return "10:11:22:33:AA:BB";
	}

	@Override
	public final String getLocalName() {
		return "Bluetooth Emulator";
	}
}
