package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import b.a.c_2;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;

public final class WebsocketServer extends b.a.f.c {

	private final int MSG_ERROR = 0;
	private final int MSG_CONNECTED = 1;
	private final int MSG_DISCONNECTED = 2;

	private SecureWebsocketServerConnection owner;
	private ArrayBlockingQueue<String> messages;
	c_2 connection;
	Handler handler;

	public WebsocketServer(SecureWebsocketServerConnection owner, int port) {
		super(new InetSocketAddress(port));
		this.messages = new ArrayBlockingQueue<String>(1024);
		this.connection = null;
		this.owner = owner;
		this.handler = new MessageHandler(this, Looper.getMainLooper());
	}

	public void notifyConnected() {
		owner.getListener().accept(connection.c());
	}

	public void notifyClosed() {
		owner.getListener().reject("");

		// Unblock the queue
		this.messages.add("\u0004");
	}

	public void send(byte[] buffer, int offset, int length) {
		byte[] buffer2 = new byte[length];
		for (int i = 0; i < length; i++)
			buffer2[i] = buffer[i + offset];

		this.connection.a(buffer2);
	}

	@Override
	protected boolean c() {
		return this.connection == null;
	}

	@Override
	public void a(c_2 conn) {
		Message msg = this.handler.obtainMessage(MSG_CONNECTED, conn);
		msg.sendToTarget();
	}

	@Override
	public void b(c_2 conn) {
		Message msg = this.handler.obtainMessage(MSG_DISCONNECTED, conn);
		msg.sendToTarget();

		// Stop live queue
		this.messages.add("\u0004");
	}

	@Override
	public void a(String message) {
		this.messages.add(message);
	}

	@Override
	public void a(c_2 conn, Exception e) {
		Message msg = this.handler.obtainMessage(MSG_ERROR, "[ERROR]" + e.toString());
		msg.sendToTarget();

		msg = this.handler.obtainMessage(MSG_DISCONNECTED, conn);
		msg.sendToTarget();
	}

	public ArrayBlockingQueue<String> getMessages() {
		return messages;
	}
}
