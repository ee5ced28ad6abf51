/*
 * Lists the connection kinds available; ScanSettings defaults to NONE.
 */
package com.milerio.android.bluescanner;

public enum ConnectionType
{
	NONE, 
	BLUETOOTH, 
	TCP, 
	WEB_SOCKETS,
	OFFICE_ADDIN;
}
