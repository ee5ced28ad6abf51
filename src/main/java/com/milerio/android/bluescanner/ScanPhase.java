/*
 * Stages of the scan viewer; ScanState starts at STATE_WAIT and parcels it.
 */
package com.milerio.android.bluescanner;

public enum ScanPhase
{
	STATE_WAIT, 
	STATE_SCANNING, 
	STATE_RECOGNIZED;
}
