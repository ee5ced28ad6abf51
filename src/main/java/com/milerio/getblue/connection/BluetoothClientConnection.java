/*
 * Opens an outgoing Bluetooth link to one remote device address and exposes it as a byte stream.
 * connect looks up or reuses the RemoteDevice, connects it and takes its streams. readData and
 * writeData then use those streams. disconnect closes the streams and drops the device, so the
 * next connect starts fresh. The input field doubles as the "already connected" marker, so each
 * connect must be followed by a disconnect before connect can run again.
 */
package com.milerio.getblue.connection;

import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.RemoteDevice;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;
import com.milerio.getblue.util.HexOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * This class implements a Bluetooth client connection
 */
public final class BluetoothClientConnection extends AbstractConnection implements Device {

	private String name;
	private BluetoothAdapter adapter;
	private String address;
	private boolean secure;
	private boolean encrypted;
	/**
	 * Set only after remoteDevice.connect succeeds, so disconnect only disconnects a device that
	 * actually connected; getConnection reuses it while it is non-null.
	 */
	private RemoteDevice connection;
	private InputStream input;
	private OutputStream output;

	public BluetoothClientConnection(BluetoothAdapter adapter, String name, String address, boolean secure,
			boolean encrypted) {
		this.name = name;
		this.adapter = adapter;
		this.address = address;

		this.encrypted = encrypted;
		this.secure = secure;

		this.connection = null;
		this.input = null;
		this.output = null;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	@Override
	public String getAddress() {
		return "BLUETOOTH-CLIENT";
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public void disconnect(boolean force) throws GetBlueException {
		// force is not used here; stream close failures are only printed, a failed device
		// disconnect is rethrown, and the finally clears connection either way.
		if (input != null)
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		input = null;

		if (output != null)
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		output = null;

		if (connection != null)
			try {
				connection.disconnect();
			} catch (Exception e) {
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, e);
			} finally {
				connection = null;
			}
	}

	@Override
	public void connect(ConnectionHandler listener) throws GetBlueException {
		// input is non-null only between a successful connect and the next disconnect, so a second
		// connect without a disconnect is refused here.
		if (input != null)
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, "Connection just established");

		try {
			RemoteDevice remoteDevice = getConnection();

			// Connect to the device
			remoteDevice.connect();
			connection = remoteDevice;

			// Make the streams available
			input = remoteDevice.getInputStream();
			output = remoteDevice.getOutputStream();
			if (encrypted)
				output = new HexOutputStream(output);
		} catch (Exception e) {
			// Streams are cleared first so disconnect(true) skips them and only disconnects the
			// device if remoteDevice.connect had succeeded; if that disconnect throws, its
			// CONNECTION_CLOSE_FAIL leaves instead of the open failure.
			input = null;
			output = null;
			disconnect(true);
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
		}
	}

	@Override
	public int readData(byte[] buffer, int offset, int length) throws ConnectionException {
		if (input == null)
			throw new ConnectionException(true, true, null);

		// The first constructor argument is true on every read path; the second is false only for
		// throwables that are not IOExceptions.
		try {
			return input.read(buffer, offset, length);
		} catch (SocketException e) {
			throw new ConnectionException(true, true, e);
		} catch (IOException e) {
			throw new ConnectionException(true, true, e);
		} catch (Throwable e) {
			throw new ConnectionException(true, false, e);
		}
	}

	@Override
	public void writeData(byte[] buffer, int offset, int length) throws ConnectionException {
		if (output == null)
			throw new ConnectionException(false, true, null);

		try {
			output.write(buffer, offset, length);
		} catch (SocketException e) {
			throw new ConnectionException(false, true, e);
		} catch (IOException e) {
			throw new ConnectionException(false, true, e);
		} catch (Throwable e) {
			throw new ConnectionException(false, false, e);
		}
	}

	@Override
	public boolean isConnected() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public boolean isAccessible() throws BluetoothException {
		return getConnection() != null;
	}

	@Override
	public boolean isAuthenticated() throws BluetoothException {
		return getConnection().isBonded();
	}

	/**
	 * Returns the connected device if there is one, otherwise asks the adapter for the device at
	 * the stored address, so isAccessible and isAuthenticated also work before connect.
	 */
	private RemoteDevice getConnection() throws BluetoothException {
		return connection != null ? connection : adapter.getRemoteDevice(address, secure);
	}

}
