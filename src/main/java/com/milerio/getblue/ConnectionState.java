/*
 * Lifecycle states a reader moves through while opening and closing its connection.
 */
package com.milerio.getblue;

public enum ConnectionState {

	DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
}
