/*
 * Holds fixed int view ids for the scan and settings buttons.
 */
package com.milerio.android.bluescanner;

public final class ScanViewIds
{
	public final static int VIEW_SCAN_BUTTON = 0x7f090009;
	public static final int VIEW_SETTINGS_BUTTON = 0x7f090000;
}
