/*
 * Serves one TCP client at a time as a device. connect binds the ServerSocket. readData accepts a
 * client when none is held, passes its socket to the handler, and reads from it. When the client's
 * data ends, the streams are closed and the client is rejected, so the next loop pass waits for
 * another client. writeData goes to the current client's output. disconnect(false) drops only the
 * client, while disconnect(true) also closes the server socket. connect must run before readData,
 * because readData uses serverSocket and listener without checks.
 */
package com.milerio.getblue.connection;

import android.util.Log;

import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.Device;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.State;
import com.milerio.getblue.util.HexOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * TCP server connection. Listens on a port and serves one client at a time.
 * 
 */
public final class TcpServerConnection extends AbstractConnection implements Device {

	/** The connection name. */
	private String name;

	/**
	 * Passed to new ServerSocket(port) in connect, which binds every local interface.
	 */
	private int port;

	/** The server socket or <code>null</code> if closed. */
	private ServerSocket serverSocket;

	/**
	 * The accepted client, or null while none is served; readData accepts a new one whenever this
	 * is null.
	 */
	private Socket socket;

	/** The input stream or <code>null</code> if closed. */
	private InputStream input;

	/** The output stream or <code>null</code> if closed. */
	private OutputStream output;

	/** The connection request listener or <code>null</code> if closed. */
	private ConnectionHandler listener;

	/**
	 * When true, each accepted client's output stream is wrapped in a HexOutputStream.
	 */
	private boolean secure;
	/**
	 * Creates a new server connector.
	 */
	public TcpServerConnection(final String name, final int port, boolean secure) {
		super();
		Log.d("milerio","hello tcp");
		this.name = name;
		this.port = port;

		// Initialize resources
		this.serverSocket = null;
		this.socket = null;
		this.input = null;
		this.output = null;
		this.listener = null;

		this.secure = secure;
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public String getDeviceName() {
		return this.name;
	}

	/**
	 * Returns the connection type label.
	 * 
	 * @return the string "TCP-Server"
	 */
	@Override
	public String getAddress() {
		return "TCP-Server";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void disconnect(final boolean closeService) throws GetBlueException {
		if (closeService) {
			// The client goes first. If closing the server socket also fails, that error is the
			// one thrown and the earlier one is only printed.
			Throwable exception = closeStreams();
			if (this.serverSocket != null) {
				try {
					this.serverSocket.close();
				}
				catch (final Throwable e) {
					if (exception != null) {
						// The server socket exception replaces the earlier one. Print the earlier one to stderr
						exception.printStackTrace();
					}
					exception = e;
				}
			}
			// Cleared even when close failed, so a later connect binds a fresh socket.
			this.serverSocket = null;
			if (exception != null) {
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, exception);
			}
		}
		else {
			final Throwable exception = closeStreams();
			if (exception != null) {
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, exception);
			}
		}

	}

	/**
	 * Closes streams and return thrown exception. If socket is open, rejects
	 * connection.
	 * 
	 * @return localException in streams closing
	 */
	private Throwable closeStreams() {
		// Stream close failures are only printed. Only failures from reject or from closing the
		// socket are returned.
		if (this.input != null) {
			try {
				this.input.close();
			}
			catch (final Throwable exception) {
				exception.printStackTrace();
			}
		}
		if (this.output != null) {
			try {
				this.output.close();
			}
			catch (final Throwable exception) {
				exception.printStackTrace();
			}
		}
		if (this.socket != null) {
			try {
				// Reject connection
				this.listener.reject(this.socket);
				this.socket.close();
			}
			catch (final Throwable exception) {
				return exception;
			}
			finally {
				// Cleared even when reject or close threw, so readData accepts anew next time.
				this.socket = null;
				this.input = null;
				this.output = null;
			}
		}
		return null;
	}

	@Override
	public void connect(final ConnectionHandler listener) throws GetBlueException {
		GetBlueException exception = null;
		// Does nothing if the socket is already bound, and the new listener is then not stored.
		if (this.serverSocket == null) {
			try {
				this.serverSocket = new ServerSocket(port);
				this.socket = null;
				this.listener = listener;
				this.input = null;
				this.output = null;
			}
			catch (final ConnectException e) {
				exception = new GetBlueException(State.ACCESSIBLE, e);
			}
			catch (final UnknownHostException e) {
				exception = new GetBlueException(State.ACCESSIBLE, e);
			}
			catch (final SocketException e) {
				String message = e.getMessage();
				// A message holding "unreachable" past index 0 maps to SERVICE_UNAVAILABLE. For
				// example, "Network is unreachable" gives index 11. A missing message or a match
				// at index 0 maps to CONNECTION_OPEN_FAIL.
				if (message==null || message.indexOf("unreachable")<=0) {
					exception = new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);	
				}
				else {
					exception = new GetBlueException(State.SERVICE_UNAVAILABLE, e);
				}
				
			}
			catch (final Throwable e) {
				exception = new GetBlueException(GetBlueException.CONNECTION_OPEN_FAIL, e);
			}
		}
		if (exception != null) {
			this.serverSocket = null;
			throw exception;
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

	@Override
	public int readData(final byte[] buffer, final int offset, final int length) throws ConnectionException {
		int result = -1;
		// On end of data the current connection is closed and the next one is awaited
		while (result < 0) {
			try {
				// Wait for new connection
				if (this.socket == null) {
					// Accept connection
					this.socket = this.serverSocket.accept();
					this.input = this.socket.getInputStream();
					this.output = this.socket.getOutputStream();
					
					if(this.secure){
						this.output = new HexOutputStream(this.output);
					}
					// Notify listener
					this.listener.accept(this.socket);
				}
				// Read available data
				result = this.input.read(buffer, offset, length);
			}
			catch (final Throwable e) {
				// Set negative so the finally block closes the client before the exception leaves.
				result = -2;
				throw new ConnectionException(true, false, e);
			}
			finally {
				if (result < 0) {
					// End of data or exception. Close current connection
					closeStreams();
				}
			}
		}
		return result;
	}

	@Override
	public void writeData(final byte[] buffer, final int offset, final int length) throws ConnectionException {
		try {
			// Write to current connection
			output.write(buffer, offset, length);
			output.flush();
		}
		catch (final Throwable exception) {
			// The second flag is true only for a SocketException.
			throw new ConnectionException(false, (exception instanceof SocketException), exception);
		}
	}

	
}
