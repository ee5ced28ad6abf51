/*
 * Holds fixed int layout resource ids for the scan and settings screens.
 */
package com.milerio.android.bluescanner;

public final class ScanLayoutIds
{
	public final static int SCAN_LAYOUT = 0x7f0c0007;
	public final static int SETTINGS_LAYOUT = 0x7f0c0008;
}
