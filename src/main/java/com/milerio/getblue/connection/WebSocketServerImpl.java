package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.milerio.getblue.ConnectionException;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.NotYetConnectedException;
import java.util.concurrent.ArrayBlockingQueue;

public final class WebSocketServerImpl extends WebSocketServer {
	
	private final int MSG_ERROR=0, MSG_OPEN=1, MSG_CLOSE=2;
	private ArrayBlockingQueue messageQueue;
	private WebSocketServerConnection owner;
	WebSocket connection;
	private Handler handler;
	
	public WebSocketServerImpl(WebSocketServerConnection owner, int port) throws UnknownHostException {
		super(new InetSocketAddress(port));
		// a restart binds the port again while closed connections still hold it
		setReuseAddr(true);
		this.messageQueue = new ArrayBlockingQueue<String>(1024);
		this.connection = null;
		this.owner = owner;
		this.handler=new ServerMessageHandler(this, Looper.getMainLooper());

	}
	
	public void connectionOpened(){
		this.owner.getListener().accept(this.connection.getRemoteSocketAddress());
	}
	
	public void connectionClosed(){
		this.owner.getListener().reject("");
		this.messageQueue.add("\u0004");
	}
	
	@Override
	public void onMessage(WebSocket conn, String message ){
		this.messageQueue.add(message);
	}
	
	@Override
	public void onError(WebSocket conn, Exception ex) {
		this.handler.obtainMessage(MSG_ERROR, "[ERROR]"+ex.toString()).sendToTarget();
		this.handler.obtainMessage(MSG_CLOSE, conn).sendToTarget();
	}
	
	@Override
	protected boolean onConnect(SelectionKey key){
		return this.connection==null;
	}
	
	
	public void send(byte[] buffer, final int offset, final int length) throws ConnectionException {
		byte[] temp=new byte[length];
		System.arraycopy(buffer, offset, temp, 0, length);
		
		if (this.connection!=null){
			connection.send(temp);
		}
		else throw new ConnectionException(false, true, new NotYetConnectedException());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		this.handler.obtainMessage(MSG_OPEN, conn).sendToTarget();
	}
	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		this.handler.obtainMessage(MSG_CLOSE, conn).sendToTarget();
		this.messageQueue.add("\u0004");
		
	}
	
	@Override
	public void onStart() {
	}

	public ArrayBlockingQueue getMessageQueue(){
		return this.messageQueue;
	}

}
