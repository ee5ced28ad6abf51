/*
 * Empty interface; BarcodePreferences holds one in its listener field, set to null.
 */
package com.milerio.zxing.client.android;

public interface ScanSettingsListener {
}
