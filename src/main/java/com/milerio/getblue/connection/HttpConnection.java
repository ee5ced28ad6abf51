/*
 * Turns request/response HTTP into a byte-stream connection. writeData parses the written bytes as
 * Properties text and sends them as form fields through HttpSender. The response entity comes back
 * through onEntity and is queued in a QueueInputStream that readData drains. connect creates that
 * queue and disconnect shuts it down, so onEntity and readData both need a prior connect.
 */
package com.milerio.getblue.connection;

import com.milerio.android.util.QueueInputStream;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public final class HttpConnection extends AbstractConnection implements EntityCallback, Device {

	private String name;
	private HttpSender httpClient;
	private boolean persistent;
	private QueueInputStream buffer;

	public HttpConnection(String name, String url, boolean persistent) {
		this.name = name;
		this.httpClient = new HttpSender(url);
		this.buffer = null;
		this.persistent = persistent;
	}

	@Override
	public String getDeviceName() {
		return name;
	}

	@Override
	public String getAddress() {
		return "HTTP";
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Without force, only the queue and any in-flight request are dropped; with force, the
	 * HttpSender is also closed and set to null.
	 */
	@Override
	public void disconnect(boolean force) throws GetBlueException {
		if (this.buffer != null) {
			this.buffer.shutdown();
			this.buffer = null;
		}

		if (this.httpClient != null)
			try {
				this.httpClient.abort();
			} catch (Exception e) {
				throw new GetBlueException(GetBlueException.CONNECTION_CLOSE_FAIL, e);
			}

		if (force && this.httpClient != null) {
			// Disconnect
			this.httpClient.close();
			this.httpClient = null;
		}
	}

	@Override
	public void connect(ConnectionHandler listener) {
		buffer = new QueueInputStream();
	}

	@Override
	public int readData(byte[] buffer, int offset, int length) throws ConnectionException {
		if (this.buffer == null)
			throw new ConnectionException(true, true, null);

		return this.buffer.read(buffer, offset, length);
	}

	@Override
	public void writeData(byte[] buffer, int offset, int length) throws ConnectionException {
		try {
			Properties p = new Properties();
			// For example, the bytes "a=1\nb=2" become two form fields a and b; an empty write
			// still sends a request, with no fields.
			if (length > 0) {
				p.load(new ByteArrayInputStream(buffer, offset, length));
			}

			this.httpClient.sendProperties(p, this);

		} catch (Exception e) {
			// Any failure, including a non-200 response reported by HttpSender, is thrown with
			// both flags false.
			throw new ConnectionException(false, false, e);
		}
	}

	public void sendForm(List<NameValuePair> nvps) throws GetBlueException {
		try {
			this.httpClient.sendForm(nvps, this);
		} catch (Exception e) {
			throw new GetBlueException(GetBlueException.ERROR_WRITE, e);
		}
	}

	public void setPost(boolean post) {
		httpClient.setPost(post);
	}

	@Override
	public void onEntity(HttpEntity entity) throws IOException {
		// Read from entity and feed QueueInputStream.
		buffer.feed(entity.getContent());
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
