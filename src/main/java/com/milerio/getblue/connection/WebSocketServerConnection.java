package com.milerio.getblue.connection;

import android.util.Log;

import com.milerio.getblue.AbstractConnection;
import com.milerio.getblue.ConnectionException;
import com.milerio.getblue.ConnectionHandler;
import com.milerio.getblue.Device;
import com.milerio.getblue.GetBlueException;
import com.milerio.getblue.State;

import java.net.UnknownHostException;

public final class WebSocketServerConnection extends AbstractConnection implements Device {
	
	/* Connection properties */
	private String name;
	private int port;
	/* Incoming connection listener */
	private ConnectionHandler listener;
	/* Secure connection flag (stored only) */
	private boolean secure;
	
	private WebSocketServerImpl server;
	/* Received bytes not yet handed to the reader */
	private byte[] pending;
	private int pendingOffset;

	public WebSocketServerConnection(String name, int port, boolean secure){
		super();
		this.name = name;
		this.port =port;
		this.listener = null;
		this.secure = secure;
		this.server = null;
	}

	@Override
	public String getDeviceName() {
		return this.name;
	}

	@Override
	protected Device getDevice() {
		return this;
	}

	/**
	 *  Returns the connection type label.
	 *
	 *  @return the string "Websocket-Server"
	 */
	@Override
	public String getAddress() {
		return "Websocket-Server";
	}
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void disconnect(final boolean closeService) throws InterruptedException {
		if(closeService && this.server!=null){
			this.server.stop();
			this.server=null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.milerio.getblue.AbstractConnection#connect(com.milerio.getblue.ConnectionHandler)
	 */
	@Override
	public void connect(final ConnectionHandler listener) throws GetBlueException {
		GetBlueException exception = null;
		this.listener = listener;
		
		if(this.server==null){
			try{
				this.server =new WebSocketServerImpl(this, this.port);
				this.server.start();
				
				Log.d("websocket", "websocket server started");
		
			}catch(UnknownHostException e){
				
				exception = new GetBlueException(State.ACCESSIBLE,e);
			}
		}
		if (exception != null) {
			this.server=null;
			throw exception;
		}

	}

	@Override
	public int readData(final byte[] buffer, final int offset, final int length) {
		int result=0;
		try {
			if (this.pending == null) {
				String replyMessage=(String) this.server.getMessageQueue().take();
				 if (replyMessage.equals("\u0004")) {
					 return -1;
				 }
				this.pending = replyMessage.getBytes();
				this.pendingOffset = 0;
			}
			result=copyPending(buffer, offset, length);
			
		} catch (InterruptedException e) {
				
		}
		return result;
	}

	private int copyPending(final byte[] buffer, final int offset, final int length) {
		int count = Math.min(Math.min(length, buffer.length - offset), this.pending.length - this.pendingOffset);
		count = Math.max(count, 0);
		System.arraycopy(this.pending, this.pendingOffset, buffer, offset, count);
		this.pendingOffset += count;
		if (this.pendingOffset >= this.pending.length) {
			this.pending = null;
			this.pendingOffset = 0;
		}
		return count;
	}

	@Override
	public void writeData(final byte[] buffer, final int offset, final int length) throws ConnectionException {
		Log.v("SecureWebsocketServer", "Sending on an insecure channel!");
		this.server.send(buffer, offset, length);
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
	
	public ConnectionHandler getListener(){
		return this.listener;
	}
	
}
