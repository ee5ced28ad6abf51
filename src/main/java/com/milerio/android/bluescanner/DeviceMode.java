/*
 * Device modes: OFFICE forces the Office Add-In connection, and WIRELESS clears it back to LOCAL.
 */
package com.milerio.android.bluescanner;

public enum DeviceMode {
    WIRELESS,
    OFFICE
}
