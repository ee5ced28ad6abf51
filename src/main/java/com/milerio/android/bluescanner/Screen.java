/*
 * Wizard screens stored in ScanSettings; START is the initial screen.
 */
package com.milerio.android.bluescanner;

public enum Screen
{
	START, 
	SCAN_DESTINATION, 
	CONNECTIONS, 
	CONNECTION_SETTINGS, 
	USE_ALWAYS, 
	SCAN,
	SSL_SETTINGS;
}
