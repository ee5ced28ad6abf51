/*
 * Runs on the given looper and applies the open and close events of the owning
 * WebSocketServerImpl. Message 1 stores the new WebSocket as the owner's connection and then
 * notifies the owner. Message 2 notifies the owner first and then clears the connection.
 */
package com.milerio.getblue.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.java_websocket.WebSocket;

final class ServerMessageHandler extends Handler {

	final WebSocketServerImpl owner;

	/**
	 * Initializes an handler.
	 * 
	 * @param aLooper
	 *            looper
	 */
	ServerMessageHandler(final WebSocketServerImpl server, final Looper aLooper) {
		super(aLooper);
		this.owner=server;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {

			case 1: {
				this.owner.connection=(WebSocket) msg.obj;
				owner.connectionOpened();
				break;
			}

			case 2: {
				owner.connectionClosed();
				owner.connection=null;
				break;
			}

		}
	}
}
