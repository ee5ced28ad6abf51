/*
 * Callback for ConnectionState changes reported by GetBlueServiceConnection.
 */
package com.milerio.getblue.android.service;

import com.milerio.getblue.ConnectionState;

public interface StateListener
{
	void onStateChanged(ConnectionState state);
}
