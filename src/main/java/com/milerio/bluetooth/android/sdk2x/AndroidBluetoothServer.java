/*
 * Listens for incoming RFCOMM clients on a server socket made by the adapter. Each accepted socket
 * is wrapped in an AndroidBluetoothConnection built around that socket, so the connection is ready
 * to use at once. close releases the server socket.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.milerio.bluetooth.BluetoothException;
import com.milerio.bluetooth.BluetoothSession;
import com.milerio.bluetooth.DeviceChannel;

public final class AndroidBluetoothServer
	implements BluetoothSession {

	private BluetoothServerSocket serverSocket;

	protected AndroidBluetoothServer(BluetoothServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	@Override
	public final DeviceChannel getConnection() throws BluetoothException {
		DeviceChannel result = null;
		try {
			// accept blocks until a client connects or an error occurs; a null socket yields a
			// null result rather than an exception.
			BluetoothSocket socket = this.serverSocket.accept();
			if (socket != null)
				result =
					new AndroidBluetoothConnection(
						socket.getRemoteDevice(),
						socket);
		}
		catch (Exception e) {
			throw new BluetoothException(
				"Error while accepting bluetooth client",
				e);
		}
		return result;
	}

	@Override
	public final void close() throws BluetoothException {
		if (this.serverSocket != null) {
			try {
				this.serverSocket.close();
			}
			catch (Exception e) {
				throw new BluetoothException("Error while closing socket", e);
			}
			finally {
				// Nulled even when close fails, so later close calls do nothing.
				this.serverSocket = null;
			}
		}
	}
}
