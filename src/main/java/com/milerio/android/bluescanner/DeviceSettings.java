package com.milerio.android.bluescanner;

import static com.milerio.android.bluescanner.ConnectionType2.BLUETOOTH;
import static com.milerio.android.bluescanner.ConnectionType2.LOCAL;
import static com.milerio.android.bluescanner.ConnectionType2.OFFICE_ADDIN;
import static com.milerio.android.bluescanner.ConnectionType2.TCP_CLIENT;
import static com.milerio.android.bluescanner.ConnectionType2.TCP_SERVER;
import static com.milerio.android.bluescanner.ConnectionType2.WEBSOCKET_CLIENT;
import static com.milerio.android.bluescanner.ConnectionType2.WEBSOCKET_SERVER;
import static com.milerio.android.bluescanner.DeviceMode.WIRELESS;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.askForSettings;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.customKeystoreLocation;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.historySize;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.hostName;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.manualInputEnabled;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.prefix;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.screenOrientationType;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.sendAscii29;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.serviceTimeout;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.serviceType;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.soundFailure;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.soundSuccess;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.suffix;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.tcpPort;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.useCustomKeystore;
import static com.milerio.android.bluescanner.settings.BlueScannerSettings.useSsl;

import android.content.Context;

import com.milerio.android.f.ResourceReader;
import com.milerio.android.f.ValueParser;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.zxing.client.android.BarcodePreferences;

import java.util.Set;

/**
 * Wraps the app's ConvertingPreferences. Getters read fixed BlueScannerSettings keys with
 * defaults, and the stored connection type is kept consistent with the device mode.
 */
public final class DeviceSettings {

   /**
    * Static and created only by the first DeviceSettings; later instances reuse it, so it keeps
    * that first instance and its context.
    */
   private static BarcodeDatabase sharedDatabase;

   private ConvertingPreferences preferences;

   private BarcodePreferences scanner;

   /**
    * A null context is passed on as a null application context rather than rejected.
    */
   public DeviceSettings(final Context context) {
      // Work with the application context
      final Context appContext = context != null ? context.getApplicationContext() : null;
      this.preferences = new ConvertingPreferences(appContext);

      // Filled lazily by getScanner.
      this.scanner = null;

      // Create shared database
      if (sharedDatabase == null) {
         sharedDatabase = new BarcodeDatabase(appContext, this);
      }

      // Synchronize connection type with device mode
      syncOfficeMode();
   }

   /**
    * Returns connection type from object value
    *
    * @param value connection type as object
    * @return connection type
    */
   public static ConnectionType2 toConnectionType(final Object value) {
      // Accepts the enum itself or any object whose toString names a constant; null or an unknown
      // name gives LOCAL.
      return 
         (value instanceof ConnectionType2) ? (ConnectionType2) value :
         ((value != null) ? (ConnectionType2) ValueParser.parseEnum(ConnectionType2.class, value.toString(), LOCAL) :
         LOCAL);
   }

   /**
    * Copies the connection settings from the given {@link ScanSettings} to the shared preferences.
    *
    * @param scanSettings scan settings
    */
   public final void applyConnection(final ScanSettings scanSettings) {
      // Assigned once on every branch. It is stored with sync, so syncOfficeMode may replace it:
      // OFFICE mode forces OFFICE_ADDIN, and any other mode turns OFFICE_ADDIN into LOCAL.
      final ConnectionType2 newConnection;

      // Store type of connection
      if (scanSettings.getScanTarget() == ScanTarget.LOCAL) { // Local input
         // Set connection type
         newConnection = LOCAL;
      } else { // Remote input
         switch (scanSettings.getConnectionType()) {
            case BLUETOOTH:
               // Set connection type
               newConnection = BLUETOOTH;
               break;
            case TCP:
               // Set connection type
               newConnection = scanSettings.isServer() ? TCP_SERVER : TCP_CLIENT;
               break;
            case WEB_SOCKETS:
               // WebSocket and Office Add-In also copy the SSL and keystore settings into the keys
               // useSsl, useCustomKeystore and customKeystoreLocation. attach reads those back as
               // encryption, authentication and certificate path.
               newConnection = scanSettings.isServer() ? WEBSOCKET_SERVER : WEBSOCKET_CLIENT;

               // Store Web socket settings
               setUseSsl(scanSettings.isUseSsl());
               setUseCustomKeystore(scanSettings.isUseCustomKeystore());
               setCustomKeystoreLocation(scanSettings.getKeystoreLocation());
               break;
            case OFFICE_ADDIN:
               newConnection = OFFICE_ADDIN;

               // Store Office Add-In settings
               setUseSsl(scanSettings.isUseSsl());
               setUseCustomKeystore(scanSettings.isUseCustomKeystore());
               setCustomKeystoreLocation(scanSettings.getKeystoreLocation());
               break;
            default:
               // Unknown value fallback to local input
               newConnection = LOCAL;
         }
      }
      // Set connection type
      storeConnectionType(newConnection, true);

      // Store input mode
      final boolean askAgain = !scanSettings.isUseAlways();
      // isUseAlways false stores true under askForSettings, which isAskForSettings reads back.
      this.preferences.putObjectAsBoolean(askForSettings, askAgain);

      // Store server settings
      final String host = scanSettings.getName();
      this.preferences.putValue(hostName, host);

      // Store server port settings
      final int port = scanSettings.getPort();
      // Stored under tcpPort, the key getTcpPort reads; 0 is the parser's fallback.
      this.preferences.putValue(tcpPort, ValueParser.parseInteger(port, 0).intValue());
   }

   /**
    * Synchronizes office settings in general settings and service configuration.
    */
   private void syncOfficeMode() {
      // Device mode comes from a string resource, not from preferences, so user settings cannot
      // change it.
      final DeviceMode deviceMode = getDeviceMode();
      switch (deviceMode) {
         // Reads and writes here use sync false; sync true would call this method again without
         // end.
         case OFFICE:
            // Read current connection type
            if (readConnectionType(false) != OFFICE_ADDIN) {
               // Set Office Add-In connection type
               storeConnectionType(OFFICE_ADDIN, false);
            } // else: current connection is Office Add-In
            break;
         // Covers WIRELESS and any mode added later.
         default:
            // Read current connection type
            if (readConnectionType(false) == OFFICE_ADDIN) {
               // Reset connection type in case office mode is not selected any more
               storeConnectionType(LOCAL, false);
            } // else: current connection is not Office Add-In
      }
   }

   /**
    * Built on the first call; later calls return the same object.
    */
   public final BarcodePreferences getScanner() {
      if (this.scanner == null) {
         this.scanner = BarcodePreferences.fromStore(this.preferences);
      }
      return this.scanner;
   }

   /**
    * Each getter below reads the key of its name.
    */
   public final String getPrefix() {
      return this.preferences.getStringWithDefaultId(prefix, R.string.default_prefix);
   }

   public final String getSuffix() {
      return this.preferences.getStringWithDefaultId(suffix, R.string.default_suffix);
   }

   public final Set getSoundSuccess() {
      return preferences.getStringSet2(soundSuccess);
   }

   public final Set getSoundFailure() {
      return preferences.getStringSet2(soundFailure);
   }

   public final String getScreenOrientationType() {
      return preferences.getString2(screenOrientationType, "AUTO");
   }

   public final void setScreenOrientationType(final String orientationType) {
      preferences.putValue(screenOrientationType, orientationType);
   }

   public final boolean isSendAscii29() {
      return preferences.getBoolean2(sendAscii29, false);
   }

   /**
    * With sync true the type already matches the device mode before it is read. A missing key
    * gives null, which toConnectionType turns into LOCAL.
    */
   private ConnectionType2 readConnectionType(final boolean sync) {
      if (sync) {
         // Synchronize connection type with device mode
         syncOfficeMode();
      }
      final String connectionTypeString = preferences.getString2(serviceType, null);
      // Return connection type
      return toConnectionType(connectionTypeString);
   }

   /**
    * Stores the enum name, which toConnectionType parses back.
    */
   private void storeConnectionType(final ConnectionType2 connectionType, final boolean sync) {
      // Store connection type
      preferences.putValue(serviceType, connectionType.name());
      if (sync) {
         // Synchronize connection type with device mode
         syncOfficeMode();
      }
   }

   /**
    * Always syncs first, so a read can also write the preferences.
    */
   public final ConnectionType2 getConnectionType() {
      return readConnectionType(true);
   }

   public final String getHostName() {
      return this.preferences.getStringWithDefaultId(hostName, R.string.default_host_name);
   }

   public final int getTcpPort() {
      // attach uses this value as the connection port.
      return preferences.getIntSetting(tcpPort, DefaultNumbers.TCP_PORT);
   }

   /**
    * In seconds; attach multiplies it by 1000 for the shutdown delay.
    */
   public final int getServiceTimeout() {
      return preferences.getIntSetting(serviceTimeout, DefaultNumbers.SERVICE_TIMEOUT);
   }

   public final int getHistorySize() {
      return this.preferences.getIntSetting(historySize, DefaultNumbers.HISTORY_SIZE);
   }

   public static BarcodeDatabase getSharedDatabase() {
      return sharedDatabase;
   }

   public final boolean isManualInputEnabled() {
      return preferences.getBoolean2(manualInputEnabled, DefaultFlags.MANUAL_INPUT_ENABLED);
   }

   public final boolean isUseSsl() {
      return preferences.getBoolean2(useSsl, true);
   }

   public final boolean isUseCustomKeystore() {
      return preferences.getBoolean2(useCustomKeystore, false);
   }

   public final String getCustomKeystoreLocation() {
      return preferences.getStringWithDefaultId(customKeystoreLocation, R.string.default_custom_keystore_location);
   }

   public final boolean isAskForSettings() {
      return preferences.getBoolean2(askForSettings, DefaultFlags.ASK_FOR_SETTINGS);
   }

   /**
    * Parsed from R.string.device_mode on every call; text that names no DeviceMode gives WIRELESS.
    */
   public final DeviceMode getDeviceMode() {
      final String deviceModeString = new ResourceReader(this.preferences.getContext()).getString(R.string.device_mode);
      return (DeviceMode) ValueParser.parseEnum(DeviceMode.class, deviceModeString, WIRELESS);
   }

   public final void setUseSsl(final boolean enabled) {
      preferences.putBoolean2(useSsl, enabled);
   }

   public final void setUseCustomKeystore(final boolean enabled) {
      preferences.putBoolean2(useCustomKeystore, enabled);
   }

   /**
    * Private; only applyConnection writes this key.
    */
   private void setCustomKeystoreLocation(final String location) {
      preferences.putValue(customKeystoreLocation, location);
   }
}
