/*
 * Opens a plain TCP socket to a host and port and exposes its streams. connect creates the socket
 * only when none is open and maps each connect failure to a state or error code. readData and
 * writeData use the streams directly. disconnect shuts down, closes and clears everything, so
 * connect can run again.
 */
package com.milerio.getblue.connection;

import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;
import com.milerio.getblue.State;
import com.milerio.getblue.util.HexOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class implements a TCP client connection
 */
public final class TcpClientConnection extends AbstractConnection implements Device {

	private String name;
	private String host;
	private int port;

	private Socket socket;

	private InputStream input;
	private OutputStream output;

	private boolean secure;

	public TcpClientConnection(String name, String host, int port, boolean secure) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.socket = null;
		this.input = null;
		this.output = null;

		this.secure = secure;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	@Override
	public String getAddress() {
		return "TCP";
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void disconnect(boolean force) throws GetBlueException {
		// Each failing step overwrites the kept error, so only the last failure is thrown. The
		// fields are cleared before throwing, which leaves the object ready for connect even after
		// a failed close.
		if (socket != null) {
			Throwable error = null;

			// Shutdown the socket input & output
			try {
				socket.shutdownInput();
				socket.shutdownOutput();
			} catch (Throwable e) {
				error = e;
			}

			// Close the socket I/O
			try {
				input.close();
				output.close();
			} catch (Throwable e) {
				error = e;
			}

			// Close the socket
			try {
				socket.close();
			} catch (Throwable e) {
				if (error != null)
					error.printStackTrace();
				error = e;
			}

			// Release socket resources
			socket = null;
			input = null;
			output = null;

			// Report errors
			if (error != null)
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, error);
		}
	}

	@Override
	public void connect(ConnectionHandler listener) throws GetBlueException {
		GetBlueException error = null;

		// Already connected?
		if (socket == null)
			try {

				// Try to connect
				socket = new Socket(host, port);
				input = socket.getInputStream();
				output = socket.getOutputStream();
				// secure only wraps the output in HexOutputStream; the socket itself is a plain
				// TCP socket.
				if (secure)
					output = new HexOutputStream(output);
			} catch (ConnectException e) {
				// ConnectException is a SocketException, so it has to be caught before the
				// SocketException branch; refused connections and unknown hosts both map to
				// State.ACCESSIBLE.
				error = new GetBlueException(State.ACCESSIBLE, e);
			} catch (SocketException e) {

				// An unreachable network is only recognizable from the message text
				String message = e.getMessage();
				// For example, "Network is unreachable" has the word at index 11 and maps to
				// SERVICE_UNAVAILABLE; a message that starts with the word (index 0) falls through
				// to CONNECTION_OPEN_FAIL.
				if (message != null && message.indexOf("unreachable") > 0)
					error = new GetBlueException(State.SERVICE_UNAVAILABLE, e);
				else
					error = new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
			} catch (UnknownHostException e) {
				error = new GetBlueException(State.ACCESSIBLE, e);
			} catch (Throwable e) {
				error = new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
			}

		// Report error
		if (error != null) {

			// Release socket resources
			socket = null;
			// Fields are reset so that a later connect retries from scratch.
			input = null;
			output = null;

			throw error;
		}
	}

	@Override
	public int readData(byte[] buffer, int offset, int length) throws ConnectionException {
		// Returns read's count unchanged, including -1 at end of stream; only a SocketException
		// sets the second flag to true.
		try {
			return input.read(buffer, offset, length);
		} catch (SocketException e) {
			throw new ConnectionException(true, true, e);
		} catch (Exception e) {
			throw new ConnectionException(true, false, e);
		}
	}

	@Override
	public void writeData(byte[] buffer, int offset, int length) throws ConnectionException {
		try {
			output.write(buffer, offset, length);
			output.flush();
		} catch (SocketException e) {
			throw new ConnectionException(false, true, e);
		} catch (Exception e) {
			throw new ConnectionException(false, false, e);
		}
	}

	@Override
	public boolean isConnected() {
		return true;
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
