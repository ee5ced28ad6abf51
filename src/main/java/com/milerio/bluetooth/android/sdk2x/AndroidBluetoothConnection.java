/*
 * Wraps one remote Android Bluetooth device and, once connected, its RFCOMM socket. It acts both
 * as the device description (address, name, bond state) and as the byte channel to that device. An
 * instance is either built from an adapter and a device and then opened by connect, which
 * re-fetches the device and creates the socket through createSocket, or built around a socket that
 * a server has already accepted. The socket field is the shared state: the stream getters read it,
 * while disconnect and close release it and set it to null.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.DeviceChannel;
import com.milerio.bluetooth.RemoteDevice;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection between this Bluetooth adapter and a remote device using an
 * RFCOMM socket.
 */
@SuppressLint("NewApi")
public class AndroidBluetoothConnection implements DeviceChannel, RemoteDevice {

	/**
	 * Only the first constructor sets the adapter, and connect and createSocket call it, so those
	 * two need an instance built that way.
	 */
	protected BluetoothAdapter adapter;

	private BluetoothDevice device;
	private BluetoothSocket socket;

	protected AndroidBluetoothConnection(BluetoothAdapter adapter,
		BluetoothDevice device) {
		this.adapter = adapter;
		this.device = device;
		this.socket = null;
	}

	/**
	 * Used for sockets already accepted by a server, so the connection is live at once and needs
	 * no connect call.
	 */
	protected AndroidBluetoothConnection(BluetoothDevice device,
		BluetoothSocket socket) {
		this.adapter = null;
		this.device = device;
		this.socket = socket;
	}

	@Override
	public final String getAddress() {
		return this.device.getAddress();
	}

	@Override
	public final String getName() {
		return this.device.getName();
	}

	@Override
	public String toString() {
		return this.device.getName();
	}

	@Override
	public final void disconnect() throws BluetoothException {

		// A null socket means nothing is open, so calling disconnect twice, or before connect,
		// does nothing.
		if (this.socket != null) {
			try {
				this.socket.close();
			}
			catch (Exception e) {
				throw new BluetoothException("Error while closing socket", e);
			}
			finally {
				// Cleared even when close throws, so a failed close still counts as disconnected
				// and a later connect opens a new socket.
				this.socket = null;
			}
		}
	}

	@Override
	public final InputStream getInputStream() throws BluetoothException {
		try {
			return this.socket.getInputStream();
		}
		catch (Exception e) {
			throw new BluetoothException(
				"Error while getting the input stream", e);
		}
	}

	@Override
	public final OutputStream getOutputStream() throws BluetoothException {
		try {
			return this.socket.getOutputStream();
		}
		catch (Exception e) {
			throw new BluetoothException(
				"Error while getting the output stream", e);
		}
	}

	/**
	 * Subclasses override this to choose the socket kind; this version always opens a secure
	 * RFCOMM socket to the shared service UUID.
	 */
	protected BluetoothSocket createSocket(BluetoothDevice device)
		throws BluetoothException {

		BluetoothSocket socket = null;
		try {
			socket =
				device.createRfcommSocketToServiceRecord(OfficialBluetoothAdapter.sppUuid);

			// Discovery is cancelled just before connecting because a running scan on the adapter
			// slows down connection setup.
			this.adapter.cancelDiscovery();
			socket.connect();
		}
		catch (Exception e) {
			// On failure the half-made socket is closed before the error is raised; a failing
			// close is only printed, so the original error is the one thrown.
			if (socket != null) {
				try {
					socket.close();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			throw new BluetoothException(
				"Error while opening insecure/secure socket", e);
		}

		return socket;
	}

	@Override
	public final void connect() throws BluetoothException {
		final String address = this.device.getAddress();
		// Fetches a fresh device object for the same address from the adapter before connecting.
		this.device = this.adapter.getRemoteDevice(address);

		// If a socket is already open, connect keeps it and opens nothing new.
		if (this.socket == null) {
			this.socket = createSocket(device);
		}
	}

	@Override
	public final void close() throws BluetoothException {
		disconnect();
	}

	@Override
	public final boolean isBonded() {
		return this.device.getBondState() == BluetoothDevice.BOND_BONDED;
	}
}
