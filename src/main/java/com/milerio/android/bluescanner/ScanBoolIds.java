/*
 * Holds fixed int resource ids named for auto-connect and logging flags.
 */
package com.milerio.android.bluescanner;

public final class ScanBoolIds
{
	public final static int BOOL_AUTO_CONNECT = 0x7f050003;
	public static final int BOOL_LOGGING = 0x7f050004;
}
