package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.util.concurrent.ArrayBlockingQueue;

public final class WebsocketServer extends WebSocketServer {

	private final int MSG_ERROR = 0;
	private final int MSG_CONNECTED = 1;
	private final int MSG_DISCONNECTED = 2;

	private SecureWebsocketServerConnection owner;
	private ArrayBlockingQueue<String> messages;
	WebSocket connection;
	Handler handler;

	public WebsocketServer(SecureWebsocketServerConnection owner, int port) {
		super(new InetSocketAddress(port));
		// a restart binds the port again while closed connections still hold it
		setReuseAddr(true);
		this.messages = new ArrayBlockingQueue<String>(1024);
		this.connection = null;
		this.owner = owner;
		this.handler = new MessageHandler(this, Looper.getMainLooper());
	}

	public void notifyConnected() {
		owner.getListener().accept(connection.getRemoteSocketAddress());
	}

	public void notifyClosed() {
		owner.getListener().reject("");

		// Unblock the queue
		this.messages.add("\u0004");
	}

	public void send(byte[] buffer, int offset, int length) {
		byte[] copy = new byte[length];
		for (int i = 0; i < length; i++)
			copy[i] = buffer[i + offset];

		this.connection.send(copy);
	}

	@Override
	protected boolean onConnect(SelectionKey key) {
		return this.connection == null;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Message msg = this.handler.obtainMessage(MSG_CONNECTED, conn);
		msg.sendToTarget();
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Message msg = this.handler.obtainMessage(MSG_DISCONNECTED, conn);
		msg.sendToTarget();

		// Stop live queue
		this.messages.add("\u0004");
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		this.messages.add(message);
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		Message msg = this.handler.obtainMessage(MSG_ERROR, "[ERROR]" + e.toString());
		msg.sendToTarget();

		msg = this.handler.obtainMessage(MSG_DISCONNECTED, conn);
		msg.sendToTarget();
	}

	@Override
	public void onStart() {
	}

	public ArrayBlockingQueue<String> getMessages() {
		return messages;
	}
}
