package com.milerio.getblue.connection;

import android.util.Log;

import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;
import com.milerio.getblue.State;

import java.io.File;
import java.io.FileInputStream;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

public final class SecureWebsocketServerConnection extends AbstractConnection implements Device {

	private String name;
	private WebsocketServer server;
	private int port;
	private ConnectionHandler listener;
	private boolean secure;
	private String keystorePassword;
	private String keyPassword;
	/* Received bytes not yet handed to the reader */
	private byte[] pending;
	private int pendingOffset;
	/** The app's own folder that holds "keystore.bks"; the data-reader service sets it. */
	public static File keystoreFolder;

	public SecureWebsocketServerConnection(String name, int port, boolean secure, String keystorePassword,
			String keyPassword) {
		this.name = name;
		this.port = port;
		this.keystorePassword = keystorePassword;
		this.keyPassword = keyPassword;
		this.listener = null;

		this.secure = secure;
		this.server = null;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	@Override
	public String getAddress() {
		Log.e("SecureWebsocketServer", "getType()");
		return "Secure-Websocket-Server";
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public ConnectionHandler getListener() {
		return listener;
	}

	@Override
	public void disconnect(boolean force) throws InterruptedException {
		if (force && this.server != null) {
			this.server.stop();
			this.server = null;
		}
	}

	@Override
	public void connect(ConnectionHandler listener) throws GetBlueException {
		GetBlueException error = null;

		this.listener = listener;

		// Already connect?
		if (server == null)
			try {
				server = new WebsocketServer(this, port);

				// ////////////////////////////////////////////////////////////////////
				// Secure
				//
				// The BKS key store "keystore.bks" is loaded from the app's own folder, which
				// other apps can't replace;
				// the passwords unlock the key store and the key.
				//

				String _keystorePassword = keystorePassword != null ? keystorePassword : "";
				String _keyPassword = keyPassword != null ? keyPassword : "";

				KeyStore sks = KeyStore.getInstance("BKS");
				File keystore = new File(keystoreFolder, "keystore.bks");
				sks.load(new FileInputStream(keystore), _keystorePassword.toCharArray());

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(sks, _keyPassword.toCharArray());

				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(sks);

				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sc));

				server.start();

			} catch (UnknownHostException e) {
				error = new GetBlueException(State.ACCESSIBLE, e);
			} catch (Exception e) {
				e.printStackTrace();
				error = new GetBlueException(State.ACCESSIBLE, e);
			}

		if (error != null) {
			server = null;
			throw error;
		}
	}

	@Override
	public int readData(byte[] buffer, int offset, int length) {
		try {
			if (pending == null) {
				String message = server.getMessages().take();
				if (message.equals("\u0004"))
					return -1;
				pending = message.getBytes();
				pendingOffset = 0;
			}

			byte[] bytes = pending;
			int count = Math.max(0, Math.min(bytes.length - pendingOffset, length));
			if (buffer != null && offset >= 0 && offset + count <= buffer.length)
				System.arraycopy(bytes, pendingOffset, buffer, offset, count);
			pendingOffset += count;
			if (pendingOffset >= bytes.length)
				pending = null;
			return count;

		} catch (InterruptedException e) {
			return 0;
		}
	}

	@Override
	public void writeData(byte[] buffer, int offset, int length) {
		Log.v("SecureWebsocketServer", "Sending on a secure channel!");
		server.send(buffer, offset, length);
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
