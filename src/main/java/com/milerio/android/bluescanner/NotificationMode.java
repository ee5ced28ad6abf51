package com.milerio.android.bluescanner;

/**
 * Covers the four on/off combinations of sound and vibration.
 */
public enum NotificationMode {
    NONE,
    SOUND,
    VIBRATE,
    BOTH
}
