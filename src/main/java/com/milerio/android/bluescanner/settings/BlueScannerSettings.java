/*
 * Declares the BlueScanner preference keys, builds the default settings set and upgrades stored
 * settings to version 3. createDefault registers each key with its data type, and the base class
 * is given the version key and the target version. Two migrations follow the same steps, one on
 * ConvertingPreferences and one on a Properties object. Settings at version 0 or below are first
 * moved from their old key names, then any version below 3 has its service type value converted.
 * Both migrations must be changed together to keep the two stores consistent.
 */
package com.milerio.android.bluescanner.settings;

import com.milerio.android.bluescanner.ConnectionType2;
import com.milerio.android.bluescanner.ScanBoolIds;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.android.preference.DataType;
import com.milerio.android.preference.SettingsException;
import com.milerio.android.preference.PreferencesFilterBase;

import java.util.Properties;

/**
 * All BlueScanner settings.
 */
@SuppressWarnings("javadoc")
public final class BlueScannerSettings extends PreferencesFilterBase {
    
    /**
     * Key for the stored settings version, handed to the base class. Every key here is joinKey of
     * "BLUESCANNER" and a name, and stored data and both migrations refer to these strings.
     */
    private static final String versionKey = joinKey("BLUESCANNER", "VERSION");

    // Preference keys
    public static final String    prefix                  = joinKey("BLUESCANNER", "PREFIX");
    public static final String    suffix                  = joinKey("BLUESCANNER", "SUFFIX");
    public static final String    soundSuccess            = joinKey("BLUESCANNER", "SOUND_SUCCESS");
    public static final String    soundFailure            = joinKey("BLUESCANNER", "SOUND_FAILURE");
    public static final String    historySize             = joinKey("BLUESCANNER", "HISTORY_SIZE");
    public static final String    serviceTimeout          = joinKey("BLUESCANNER", "SERVICE_TIMEOUT");
    public static final String    serviceType             = joinKey("BLUESCANNER", "SERVICE_TYPE" );
    public static final String    hostName                = joinKey("BLUESCANNER", "HOST_NAME");
    public static final String    tcpPort                 = joinKey("BLUESCANNER", "TCP_PORT");
    public static final String    manualInputEnabled      = joinKey("BLUESCANNER", "MANUAL_INPUT_ENABLED");
    public static final String    screenOrientationType   = joinKey("BLUESCANNER", "SCREEN_ORIENTATION_TYPE");
    public static final String    manual                  = joinKey("BLUESCANNER", "MANUAL");
    public static final String    sendAscii29             = joinKey("BLUESCANNER", "SEND_ASCII29");
    public static final String    askForSettings          = joinKey("BLUESCANNER", "ASK_FOR_SETTINGS");
    // SSL connections
    public static final String    useSsl                  = joinKey("BLUESCANNER", "USE_SSL");
    /**
     * hostName, askForSettings and these SSL keys have no old names, so neither migration renames
     * them.
     */
    public static final String    useCustomKeystore       = joinKey("BLUESCANNER", "USE_CUSTOM_KEYSTORE");
    public static final String    customKeystoreLocation  = joinKey("BLUESCANNER", "CUSTOM_KEYSTORE_LOCATION");
    public static final String    ssl                     = joinKey("BLUESCANNER", "SSL");
    public static final String    credentials             = joinKey("BLUESCANNER", "CREDENTIALS");

    /**
     * Constructor
     */
    public BlueScannerSettings() {
        // 3 is the current settings version; both migrations treat any stored version below it as
        // needing the service type conversion.
        super("BLUESCANNER", versionKey, 3);
    }

    /**
     * Initializes all supported settings with default values
     *
     * @return Newly created {@link BlueScannerSettings}
     */
    public static BlueScannerSettings createDefault(){
        final BlueScannerSettings result = new BlueScannerSettings();

        // A SettingsException is only logged; the object is still returned, holding the
        // fields registered before the failure.
        try {
            // Each addField pairs a key with its DataType; only screenOrientationType gets an
            // explicit default here, "AUTO".
            result.addField(prefix, DataType.DT_STRING);
            result.addField(suffix, DataType.DT_STRING);
            result.addField(soundSuccess, DataType.DT_STRINGSET_API_V11);
            result.addField(soundFailure, DataType.DT_STRINGSET_API_V11);
            result.addField(historySize, DataType.DT_INT);
            result.addField(serviceTimeout, DataType.DT_INT);
            result.addField(serviceType, DataType.DT_STRING);
            result.addField(hostName, DataType.DT_STRING);
            result.addField(tcpPort, DataType.DT_INT);
            result.addField(manualInputEnabled, DataType.DT_BOOLEAN);
            result.addField(screenOrientationType, DataType.DT_STRING, "AUTO");
            result.addField(manual, DataType.DT_BOOLEAN);
            result.addField(sendAscii29, DataType.DT_BOOLEAN);
            result.addField(askForSettings, DataType.DT_BOOLEAN);
            result.addField(useSsl, DataType.DT_BOOLEAN);
            result.addField(useCustomKeystore, DataType.DT_BOOLEAN);
            result.addField(customKeystoreLocation, DataType.DT_STRING);
            // Two further defaults come from ScanBoolIds resources instead of from keys declared
            // in this class.
            result.addDefaultsResource(ScanBoolIds.BOOL_AUTO_CONNECT);
            result.addDefaultsResource(ScanBoolIds.BOOL_LOGGING);
        } catch (SettingsException ex) {
            getLogger().error(ex.getMessage());
        }

        return result;
    }

    @Override
    protected final void migrateInternal(final ConvertingPreferences active) {
        // Handle internal settings version
        int lastVersion = readInternalVersion(active);
        // A version of 0 or below runs this block and then the next one, so the renaming happens
        // before the service type conversion reads serviceType.
        if (lastVersion <= 0) {
            // Move values stored under legacy keys
            replaceLegacyField(active, prefix                  , "BLUESCANNER_PREFIX"                   );
            replaceLegacyField(active, suffix                  , "BLUESCANNER_SUFFIX"                   );
            replaceLegacyField(active, soundSuccess            , "BLUESCANNER_SOUND_SUCCESS"            );
            replaceLegacyField(active, soundFailure            , "BLUESCANNER_SOUND_FAILURE"            );
            replaceLegacyField(active, historySize             , "BLUESCANNER_HISTORY_SIZE"             );
            replaceLegacyField(active, serviceTimeout          , "BLUESCANNER_SERVICE_TIMEOUT"          );
            replaceLegacyField(active, serviceType             , "BLUESCANNER_SERVICE_TYPE"             );
            replaceLegacyField(active, tcpPort                 , "BLUESCANNER_TCP_PORT"                 );
            replaceLegacyField(active, manualInputEnabled      , "MANUAL_INPUT_ENABLED"                 ); // legacy key without prefix
            replaceLegacyField(active, screenOrientationType   , "BLUESCANNER_SCREEN_ORIENTATION_TYPE"  );
            replaceLegacyField(active, manual                  , "BLUESCANNER_MANUAL"                   );
            replaceLegacyField(active, sendAscii29             , "BLUESCANNER_SEND_ASCII29"             );
        }
        // Versions 1 and 2 reach only this block. For example, stored version 2 with serviceType
        // "TCP" becomes ConnectionType2.TCP_SERVER.toString(), and "WEBSOCKET" becomes the
        // WEBSOCKET_SERVER string. Any other value, including one already converted, is left as it
        // is.
        if( lastVersion < 3  ) {
            // Version 2 -> Version 3:
            // Changed ServiceType values to ConnectionType
            final String typeFromV2 = active.getString2(serviceType, null);
            if( typeFromV2 != null) { // Legacy data found
                // The match is exact and case-sensitive, so "tcp" is not converted.
                if( typeFromV2.equals("TCP") ) {
                    active.putValue(serviceType, ConnectionType2.TCP_SERVER.toString());
                } else if ( typeFromV2.equals("WEBSOCKET") ) {
                    active.putValue(serviceType, ConnectionType2.WEBSOCKET_SERVER.toString());
                }
            }
        }
    }

    @Override
    protected final void migrateProperties(final Properties old) {
        // Handle internal settings version
        int lastVersion = readFileVersion(old);
        // As in the preferences migration, a version of 0 or below runs both blocks, renaming
        // first and converting second.
        if (lastVersion <= 0) {
            // Move values stored under legacy keys
            renameProperty(old, prefix                  , "BLUESCANNER_PREFIX"                   );
            renameProperty(old, suffix                  , "BLUESCANNER_SUFFIX"                   );
            renameProperty(old, soundSuccess            , "BLUESCANNER_SOUND_SUCCESS"            );
            renameProperty(old, soundFailure            , "BLUESCANNER_SOUND_FAILURE"            );
            renameProperty(old, historySize             , "BLUESCANNER_HISTORY_SIZE"             );
            renameProperty(old, serviceTimeout          , "BLUESCANNER_SERVICE_TIMEOUT"          );
            renameProperty(old, serviceType             , "BLUESCANNER_SERVICE_TYPE"             );
            renameProperty(old, tcpPort                 , "BLUESCANNER_TCP_PORT"                 );
            renameProperty(old, manualInputEnabled      , "MANUAL_INPUT_ENABLED"                 ); // legacy key without prefix
            renameProperty(old, screenOrientationType   , "BLUESCANNER_SCREEN_ORIENTATION_TYPE"  );
            renameProperty(old, manual                  , "BLUESCANNER_MANUAL"                   );
            renameProperty(old, sendAscii29             , "BLUESCANNER_SEND_ASCII29"             );
        }
        if( lastVersion < 3  ) {
            // Version 2 -> Version 3:
            // Changed ServiceType values to ConnectionType
            final String typeFromV2 = old.getProperty(serviceType, null);
            if( typeFromV2 != null) { // Legacy data found
                if( typeFromV2.equals("TCP") ) {
                    old.setProperty(serviceType, ConnectionType2.TCP_SERVER.toString());
                } else if ( typeFromV2.equals("WEBSOCKET") ) {
                    old.setProperty(serviceType, ConnectionType2.WEBSOCKET_SERVER.toString());
                }
            }
        }
    }
}
