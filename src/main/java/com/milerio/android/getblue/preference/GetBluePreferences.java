/*
 * Declares the preference keys for the GetBlue device settings and moves stored values from their
 * old ungrouped names. Each key is built by joinKey from the GBLU_DEVICE group and a field name.
 * The same ten names are handled in both migration paths, migrateInternal for the live preferences
 * store and migrateProperties for a properties file, and each path runs only when the version it
 * reads is 0 or lower.
 */
package com.milerio.android.getblue.preference;

import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.android.preference.PreferencesFilterBase;

import java.util.Properties;

public final class GetBluePreferences extends PreferencesFilterBase {
    private static final String VERSION_KEY = joinKey("GBLU_DEVICE", "VERSION");

    /**
     * Holds the retry pause that DevicePreferences.getRetriesTimeout reads.
     */
    public static final String CONNECTION_PAUSE_KEY = joinKey("GBLU_DEVICE", "CONNECTION_PAUSE");

    public static final String CONNECTION_ATTEMPTS_KEY = joinKey("GBLU_DEVICE",
            "CONNECTION_ATTEMPTS");

    public static final String RAW_MODE_KEY = joinKey("GBLU_DEVICE", "RAW_MODE");

    public static final String DATA_TIMEOUT_KEY = joinKey("GBLU_DEVICE", "DATA_TIMEOUT");

    public static final String DATA_PACKET_SIZE_KEY = joinKey("GBLU_DEVICE", "DATA_PACKET_SIZE");

    public static final String DATA_SEPARATOR_KEY = joinKey("GBLU_DEVICE", "DATA_SEPARATOR");

    public static final String INCLUDE_SEPARATOR_KEY = joinKey("GBLU_DEVICE", "INCLUDE_SEPARATOR");

    public static final String AUTOMATIC_BT_RESTART_KEY = joinKey("GBLU_DEVICE",
            "AUTOMATIC_BT_RESTART");

    public static final String BLUETOOTH_DEVICE_TIMEOUT_KEY = joinKey("GBLU_DEVICE",
            "BLUETOOTH_DEVICE_TIMEOUT");

    /**
     * Holds a disable flag; DevicePreferences inverts it to report the device as enabled.
     */
    public static final String BLUETOOTH_DEVICE_DISABLE_KEY = joinKey("GBLU_DEVICE",
            "BLUETOOTH_DEVICE_DISABLE");

    /**
     * Each legacy field is replaced by its grouped key; a new key needs an entry here and in
     * migrateProperties so both stores are migrated alike.
     */
    @Override
    protected final void migrateInternal(final ConvertingPreferences prefs) {
        final int version = readInternalVersion(prefs);
        // A version of 0 or lower gets the legacy renames; any higher version skips them.
        if (version <= 0) {
            replaceLegacyField(prefs, CONNECTION_PAUSE_KEY, "CONNECTION_PAUSE");
            replaceLegacyField(prefs, CONNECTION_ATTEMPTS_KEY, "CONNECTION_ATTEMPTS");
            replaceLegacyField(prefs, RAW_MODE_KEY, "RAW_MODE");
            replaceLegacyField(prefs, DATA_TIMEOUT_KEY, "DATA_TIMEOUT");
            replaceLegacyField(prefs, DATA_PACKET_SIZE_KEY, "DATA_PACKET_SIZE");
            replaceLegacyField(prefs, DATA_SEPARATOR_KEY, "DATA_SEPARATOR");
            replaceLegacyField(prefs, INCLUDE_SEPARATOR_KEY, "INCLUDE_SEPARATOR");
            replaceLegacyField(prefs, AUTOMATIC_BT_RESTART_KEY, "AUTOMATIC_BT_RESTART");
            replaceLegacyField(prefs, BLUETOOTH_DEVICE_TIMEOUT_KEY, "BLUETOOTH_DEVICE_TIMEOUT");
            replaceLegacyField(prefs, BLUETOOTH_DEVICE_DISABLE_KEY, "BLUETOOTH_DEVICE_DISABLE");
        }
    }

    @Override
    protected final void migrateProperties(final Properties props) {
        final int fileVersion = readFileVersion(props);
        // Same version rule and the same ten fields as migrateInternal, applied to the properties
        // read from a file.
        if (fileVersion <= 0) {
            renameProperty(props, CONNECTION_PAUSE_KEY, "CONNECTION_PAUSE");
            renameProperty(props, CONNECTION_ATTEMPTS_KEY, "CONNECTION_ATTEMPTS");
            renameProperty(props, RAW_MODE_KEY, "RAW_MODE");
            renameProperty(props, DATA_TIMEOUT_KEY, "DATA_TIMEOUT");
            renameProperty(props, DATA_PACKET_SIZE_KEY, "DATA_PACKET_SIZE");
            renameProperty(props, DATA_SEPARATOR_KEY, "DATA_SEPARATOR");
            renameProperty(props, INCLUDE_SEPARATOR_KEY, "INCLUDE_SEPARATOR");
            renameProperty(props, AUTOMATIC_BT_RESTART_KEY, "AUTOMATIC_BT_RESTART");
            renameProperty(props, BLUETOOTH_DEVICE_TIMEOUT_KEY, "BLUETOOTH_DEVICE_TIMEOUT");
            renameProperty(props, BLUETOOTH_DEVICE_DISABLE_KEY, "BLUETOOTH_DEVICE_DISABLE");
        }
    }

    protected GetBluePreferences() {
        super(null, null, 0);
    }

}
