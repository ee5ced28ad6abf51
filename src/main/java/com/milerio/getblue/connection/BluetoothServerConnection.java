/*
 * Listens for incoming Bluetooth clients on a named service and serves one client at a time as a
 * byte stream. connect only opens the BluetoothSession. The first readData blocks in getConnection
 * until a client arrives, takes its streams and reports it through listener.accept. When a
 * client's stream ends or fails, closeChannel rejects and closes that client, and the next read
 * waits for a new client on the same session. disconnect(false) drops only the current client,
 * while disconnect(true) also closes the session.
 */
package com.milerio.getblue.connection;

import com.milerio.bluetooth.BluetoothAdapter;
import com.milerio.bluetooth.BluetoothSession;
import com.milerio.bluetooth.DeviceChannel;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;
import com.milerio.getblue.util.HexOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements a Bluetooth server connection
 */
public final class BluetoothServerConnection extends AbstractConnection implements Device {

	private String name;
	private String serviceName;
	private DeviceChannel channel;
	private BluetoothAdapter adapter;
	/**
	 * Kept across clients; being non-null means connect already ran, so later connect calls keep
	 * the first listener.
	 */
	private BluetoothSession serverSocket;
	private InputStream input;
	private OutputStream output;
	private ConnectionHandler listener;
	private boolean encrypted;

	public BluetoothServerConnection(BluetoothAdapter adapter, String name, String serviceName, boolean encrypted) {
		this.name = name;
		this.serviceName = serviceName == null ? "GetBlue SDK SPP" : serviceName;
		this.adapter = adapter;

		this.channel = null;
		this.serverSocket = null;
		this.input = null;
		this.output = null;
		this.listener = null;

		this.encrypted = encrypted;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	@Override
	public String getAddress() {
		return "BLUETOOTH-SERVER";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public void disconnect(boolean force) throws GetBlueException {
		// On force, a session close failure replaces the channel error as the one thrown, and the
		// channel error is printed instead.
		if (force) {
			Throwable error = closeChannel();

			if (serverSocket != null)
				try {
					serverSocket.close();
				} catch (Throwable e) {
					if (error != null)
						error.printStackTrace();
					error = e;
				}
			serverSocket = null;

			if (error != null)
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, error);
		} else {
			Throwable error = closeChannel();
			if (error != null)
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, error);
		}
	}

	/**
	 * Stream close failures are only printed; only a reject or channel close failure is returned.
	 * The finally clears the channel and streams even on failure, which is what makes readData
	 * wait for a fresh client.
	 */
	private Throwable closeChannel() {
		Throwable error = null;

		if (input != null)
			try {
				input.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		if (output != null)
			try {
				output.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		if (channel != null)
			try {
				listener.reject(channel);
				channel.close();
			} catch (Throwable e) {
				error = e;
			} finally {
				channel = null;
				input = null;
				output = null;
			}

		return error;
	}

	@Override
	public void connect(ConnectionHandler listener) throws GetBlueException {
		try {
			if (serverSocket == null) {
				serverSocket = adapter.getSession(serviceName);
				this.listener = listener;

				channel = null;
				input = null;
				output = null;
			}
		} catch (Exception e) {
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, "Unknown host " + e.getMessage());
		} catch (Throwable e) {
			throw new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
		}
	}

	@Override
	public int readData(byte[] buffer, int offset, int length) throws ConnectionException {
		// The loop repeats while the read reports end of stream. For example, if a client
		// disconnects and read returns -1, the finally closes its channel and the next pass
		// accepts another client. An exception first sets -2, so the finally also closes the
		// channel before the ConnectionException leaves.
		int bytesRead = -1;
		// Wait for a client and read until data arrives
		while (bytesRead < 0)
			try {
				if (channel == null) {
					channel = this.serverSocket.getConnection();
					input = channel.getInputStream();
					output = channel.getOutputStream();
					if (encrypted)
						output = new HexOutputStream(output);
					this.listener.accept(channel);
				}

				bytesRead = input.read(buffer, offset, length);
			} catch (Throwable e) {
				bytesRead = -2;
				throw new ConnectionException(true, true, e);
			} finally {
				if (bytesRead < 0)
					closeChannel();
			}

		return bytesRead;
	}

	@Override
	public void writeData(byte[] buffer, int offset, int length) throws ConnectionException {
		if (serverSocket == null)
			throw new ConnectionException(false, true, null);

		if (channel == null)
			throw new ConnectionException(false, "No client connected");

		// Try to send
		try {
			output.write(buffer, offset, length);
			output.flush();
		} catch (Throwable e) {
			// The second flag is true only for IOException failures.
			throw new ConnectionException(false, e instanceof IOException, e);
		}
	}

	@Override
	public boolean isConnected() {
		return adapter != null && adapter.isEnabled();
	}

	@Override
	public boolean isAccessible() {
		return true;
	}

	@Override
	public boolean isAuthenticated() {
		return true;
	}
}
