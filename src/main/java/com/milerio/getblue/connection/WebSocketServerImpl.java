package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;

import b.a.c_2;

import com.milerio.getblue.ConnectionException;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.ArrayBlockingQueue;

public final class WebSocketServerImpl extends b.a.f.c {
	
	private final int MSG_ERROR=0, MSG_OPEN=1, MSG_CLOSE=2;
	private ArrayBlockingQueue messageQueue;
	private WebSocketServerConnection owner;
	c_2 connection;
	private Handler handler;
	
	public WebSocketServerImpl(WebSocketServerConnection owner, int port) throws UnknownHostException {
		super(new InetSocketAddress(port));
		this.messageQueue = new ArrayBlockingQueue<String>(1024);
		this.connection = null;
		this.owner = owner;
		this.handler=new ServerMessageHandler(this, Looper.getMainLooper());

	}
	
	public void connectionOpened(){
		this.owner.getListener().accept(this.connection.c());
	}
	
	public void connectionClosed(){
		this.owner.getListener().reject("");
		this.messageQueue.add("\u0004");
	}
	
	@Override
	public void a(String paramString ){
		this.messageQueue.add(paramString);
	}
	
	@Override
	public void a(c_2 paramWebSocket, Exception paramException) {
		this.handler.obtainMessage(MSG_ERROR, "[ERROR]"+paramException.toString()).sendToTarget();
		this.handler.obtainMessage(MSG_CLOSE, paramWebSocket).sendToTarget();
	}
	
	@Override
	protected boolean c(){
		return this.connection==null;
	}
	
	
	public void send(byte[] buffer, final int offset, final int length) throws ConnectionException {
		byte[] temp=new byte[length];
		System.arraycopy(buffer, offset, temp, 0, length);
		
		if (this.connection!=null){
			connection.a(temp);
		}
		else throw new ConnectionException(false, true, new NotYetConnectedException());
	}

	@Override
	public void a(c_2 paramWebSocket) {
		this.handler.obtainMessage(MSG_OPEN, paramWebSocket).sendToTarget();
	}
	@Override
	public void b(c_2 paramWebSocket) {
		this.handler.obtainMessage(MSG_CLOSE, paramWebSocket).sendToTarget();
		this.messageQueue.add("\u0004");
		
	}
	
	public ArrayBlockingQueue getMessageQueue(){
		return this.messageQueue;
	}

}
