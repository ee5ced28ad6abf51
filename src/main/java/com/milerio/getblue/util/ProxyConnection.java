/*
 * Acts as both connection and Device, with an in-memory QueueInputStream as its data path:
 * writeData enqueues bytes and readData reads them back from the same queue. connect creates the
 * queue only if none exists, disconnect releases and drops it, and read and write throw
 * ConnectionException while no queue exists.
 */
package com.milerio.getblue.util;

import com.milerio.android.util.QueueInputStream;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.Device;

public final class ProxyConnection extends AbstractConnection implements Device {

	/**
	 * Null means disconnected; this is the only state that the read and write paths check.
	 */
	private QueueInputStream socket;
	private String name;

	@Override
	public void disconnect( boolean force ) {
		if ( this.socket != null ) {
			this.socket.release();
			this.socket = null;
		}
	}

	@Override
	public void connect( ConnectionHandler handler ) {
		if ( this.socket == null )
			this.socket = new QueueInputStream();
	}

	@Override
	public int readData( byte[] data, int off, int len ) throws ConnectionException {
		if ( this.socket == null )
			throw new ConnectionException( true, "Not connected" );

		return this.socket.read( data, off, len );
	}

	@Override
	public void writeData( byte[] data, int off, int len ) throws ConnectionException {
		if ( this.socket == null )
			throw new ConnectionException( false, "Not connected" );

		this.socket.enqueueBytes( data, off, len );
	}

	@Override
	public String getDeviceName() {
		return this.name;
	}

	@Override
	public String getAddress() {
		return "PROXY";
	}

	@Override
	public boolean isEnabled() {
		return false;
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
	protected Device getDevice() {
		return this;
	}
}
