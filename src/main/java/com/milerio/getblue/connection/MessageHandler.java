/*
 * Applies websocket server events on the looper it is given. Code 1 stores the opened WebSocket
 * and reports it, code 2 reports the close and clears the socket, and any other code is ignored.
 */
package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.java_websocket.WebSocket;

final class MessageHandler extends Handler {

	final WebsocketServer server;

	MessageHandler(final WebsocketServer server, final Looper looper) {
		super(looper);
		this.server = server;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.server.connection = (WebSocket) msg.obj;
			this.server.notifyConnected();
			break;

		case 2:
			this.server.notifyClosed();
			this.server.connection = null;
			break;

		default:
			break;
		}
	}
}
