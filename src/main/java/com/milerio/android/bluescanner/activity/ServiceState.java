package com.milerio.android.bluescanner.activity;

/**
 * Possible states for scan service
 */
public enum ServiceState {
	/**
	 * ScanStateSwitchMap gives a case only to READY; its ordinals are read at run time, so
	 * reordering is harmless.
	 */
	UNAVAILABLE,
    AVAILABLE,
    READY;
}
