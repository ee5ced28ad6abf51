/*
 * Where scans go; NOT_INIT is the ScanSettings default before a choice is made.
 */
package com.milerio.android.bluescanner;

public enum ScanTarget
{
	NOT_INIT,
	LOCAL,
	PC;
}
