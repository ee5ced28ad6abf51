/*
 * Implements the library adapter on top of the Android default Bluetooth adapter, handing out
 * connections, a listening server session, discovery and a pairing flow. Discovery and pairing
 * work through two broadcast receivers that are created on first use and registered on the given
 * context. onStart and onStop register and unregister whichever receivers exist, tying them to the
 * host's lifecycle. Each receiver holds this adapter and reads its Android adapter field, and the
 * adapter pushes the current listener or callback into the receiver before starting the operation.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.BluetoothSession;
import com.milerio.bluetooth.DiscoveryListener;
import com.milerio.bluetooth.PairingCallback;
import com.milerio.bluetooth.RemoteDevice;
import com.milerio.bluetooth.android.AndroidBluetoothAdapter;

import java.util.UUID;

/**
 * Bluetooth adapter backed by the Android {@link BluetoothAdapter} API.
 */
@SuppressLint("NewApi")
public class OfficialBluetoothAdapter extends AndroidBluetoothAdapter {

	/**
	 * Service UUID shared by the client sockets in the connection classes and by the server socket
	 * in getSession, so both sides of a link refer to the same service record.
	 */
	protected static final UUID sppUuid =
		UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Set to null by release, while most other methods read it without a check, so they are meant
	 * for use before release.
	 */
	protected BluetoothAdapter adapter;

	private Context context;

	private BluetoothStateReceiver stateReceiver;
	private BluetoothDiscoveryReceiver discoveryReceiver;

	/**
	 * @throws BluetoothException if Bluetooth is not supported (=no adapter
	 *            installed)
	 */
	public OfficialBluetoothAdapter(Context context)
		throws BluetoothException {
		super(context);

		this.adapter = BluetoothAdapter.getDefaultAdapter();

		if (this.adapter == null)
			throw new BluetoothException(
				"Bluetooth is not supported on this hardware platform");

		this.discoveryReceiver = null;
		this.stateReceiver = null;
		this.context = context;
	}

	@Override
	public final boolean supportsPairing() {
		return true;
	}

	@Override
	public boolean supportsSockets() {
		return false;
	}

	@Override
	public final BluetoothSession getSession(String name)
		throws BluetoothException {
		try {
			BluetoothServerSocket serverSocket =
				this.adapter.listenUsingRfcommWithServiceRecord(name, sppUuid);
			return new AndroidBluetoothServer(serverSocket);
		}
		catch (Exception e) {
			throw new BluetoothException(
				"Error while creating bluetooth server", e);
		}
	}

	@Override
	public final String getLocalAddress() {
		return this.adapter.getAddress();
	}

	@Override
	public final String getLocalName() {
		return this.adapter.getName();
	}

	@Override
	public final void release() {
		if (this.adapter != null) {
			this.adapter.cancelDiscovery();
			this.adapter = null;
		}
	}

	@Override
	public final boolean stopDiscovery() {
		return this.adapter.cancelDiscovery();
	}

	@Override
	public RemoteDevice getRemoteDevice(String address, boolean secure) {
		BluetoothDevice device =
			this.adapter.getRemoteDevice(address);
		return new AndroidBluetoothConnection(this.adapter, device);
	}

	@Override
	public final boolean requestPairing(PairingCallback callback) {
		// The receiver is created and registered once, then reused on later requests with only its
		// callback replaced.
		if (this.stateReceiver == null) {
			this.stateReceiver = new BluetoothStateReceiver(this);

			// Register the BroadcastReceiver
			registerReceiver(this.stateReceiver);
		}

		this.stateReceiver.listener = callback;

		// Toggling the adapter starts the sequence that the state receiver finishes. From on, the
		// adapter goes off and the receiver turns it back on; from off, it goes on directly.
		// Either way the callback fires when STATE_ON arrives.
		if (this.adapter.isEnabled())
			this.adapter.disable();
		else
			this.adapter.enable();

		return true;
	}

	@Override
	public final boolean isEnabled() {
		return this.adapter.isEnabled();
	}

	@Override
	public final boolean startDiscovery(DiscoveryListener listener) {
		boolean result;

		// With the adapter disabled, discovery fails at once and no listener calls are made.
		if (!isEnabled())
			result = false;
		else {
			// Any running scan is cancelled first so the new one starts from the beginning.
			stopDiscovery();

			if (this.discoveryReceiver == null) {
				this.discoveryReceiver = new BluetoothDiscoveryReceiver(this);

				// Register the BroadcastReceiver
				registerReceiver(this.discoveryReceiver);
			}

			this.discoveryReceiver.listener = listener;
			// Bonded devices are reported right away, and the flag in the receiver keeps the
			// started broadcast from reporting them again.
			this.discoveryReceiver.addBondedDevices();

			// The result is the Android adapter's own result for starting the scan.
			result = this.adapter.startDiscovery();
		}
		return result;
	}

	private void unregisterReceiver(BroadcastReceiver receiver) {
		if (receiver != null)
			this.context.unregisterReceiver(receiver);
	}

	private boolean registerReceiver(BroadcastReceiver receiver) {
		boolean result = false;

		if (receiver != null) {
			// The filter depends on the receiver type: the state receiver hears adapter state
			// changes, while the discovery receiver hears found devices and discovery start and
			// end through three separate registrations. Any other receiver is not registered and
			// yields false.
			if (receiver instanceof BluetoothStateReceiver) {
				IntentFilter filter =
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				this.context.registerReceiver(receiver, filter);
				result = true;
			}
			else if (receiver instanceof BluetoothDiscoveryReceiver) {
				IntentFilter filter =
					new IntentFilter(BluetoothDevice.ACTION_FOUND);
				this.context.registerReceiver(receiver, filter);

				filter =
					new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				this.context.registerReceiver(receiver, filter);

				filter =
					new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				this.context.registerReceiver(receiver, filter);

				result = true;
			}
		}
		return result;
	}

	@Override
	public final void onStart() {
		registerReceiver(this.stateReceiver);
		registerReceiver(this.discoveryReceiver);
	}

	@Override
	public final void onStop() {
		unregisterReceiver(this.stateReceiver);
		unregisterReceiver(this.discoveryReceiver);
	}
}
