/*
 * Reads and writes the GetBlue device settings kept in ConvertingPreferences, falling back to
 * resource defaults, and serves them as a ReaderConfig. Datasources are stored as JSON strings
 * under an IN- or OUT- prefix plus a class name. getDataConfiguration folds the connection and
 * data settings into one cached DatasourceConfiguration and overrides the data options in raw
 * mode. bindPreferences wires the settings screen: an empty-value validator on the numeric fields
 * and a raw-mode toggle that enables or disables the data options through updateEnabledState.
 */
package com.milerio.android.getblue.device;

import static com.milerio.android.getblue.preference.GetBluePreferences.BLUETOOTH_DEVICE_DISABLE_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.BLUETOOTH_DEVICE_TIMEOUT_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.CONNECTION_ATTEMPTS_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.CONNECTION_PAUSE_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.DATA_PACKET_SIZE_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.DATA_SEPARATOR_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.DATA_TIMEOUT_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.INCLUDE_SEPARATOR_KEY;
import static com.milerio.android.getblue.preference.GetBluePreferences.RAW_MODE_KEY;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.R;
import com.milerio.android.activity.NotEmptyValidator;
import com.milerio.android.datastream.JsonDataStream;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.android.f.ResourceReader;
import com.milerio.getblue.ReaderConfig;
import com.milerio.getblue.android.connection.BluetoothConnection;
import com.milerio.getblue.android.service.Datasource;
import com.milerio.getblue.android.service.DatasourceConfiguration;

/**
 * Wrapper for {@link ReaderConfig} for Android
 * 
 */
public final class DevicePreferences implements ReaderConfig {
    private ConvertingPreferences prefs;
    private ResourceReader preferenceStore;
    /**
     * Created on the first getDataConfiguration call and reused; each call overwrites its fields,
     * so all callers share the same instance and its latest values.
     */
    private DatasourceConfiguration configuration;

    public DevicePreferences(final Context context) {
        this(new ConvertingPreferences(context));
    }

    public DevicePreferences(final ConvertingPreferences prefs) {
        this.prefs = prefs;
        // Resolves the resource defaults for values read directly through prefs.getLong, where no
        // setting-level default applies.
        preferenceStore = new ResourceReader(prefs.getContext());

        configuration = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Shared and private support routines
    // ---------------------------------------------------------------------------------------------

    public final void bindPreferences(final PreferenceScreen prefsRoot) {
        final NotEmptyValidator notEmpty = new NotEmptyValidator(prefs.getContext());

        // Prepare the preference screen for the preference summaries
        prefsRoot.findPreference(RAW_MODE_KEY).setOnPreferenceClickListener(
                new SummaryToggleListener(this, prefsRoot));

        // One NotEmptyValidator instance is shared by all five numeric fields.
        prefsRoot.findPreference(CONNECTION_PAUSE_KEY).setOnPreferenceChangeListener(notEmpty);
        prefsRoot.findPreference(CONNECTION_ATTEMPTS_KEY).setOnPreferenceChangeListener(notEmpty);
        prefsRoot.findPreference(DATA_TIMEOUT_KEY).setOnPreferenceChangeListener(notEmpty);
        prefsRoot.findPreference(DATA_PACKET_SIZE_KEY).setOnPreferenceChangeListener(notEmpty);
        prefsRoot.findPreference(BLUETOOTH_DEVICE_TIMEOUT_KEY).setOnPreferenceChangeListener(
                notEmpty);

        // Applies the stored raw mode once, since the click listener only reacts to later toggles.
        updateEnabledState(prefsRoot, isRawMode());
    }

    /**
     * Raw mode disables the data timeout, packet size and separator fields, skipping any not on
     * this screen, and switches the include-separator summaries to their raw-mode texts.
     */
    public static void updateEnabledState(final PreferenceScreen prefsRoot, final boolean rawMode) {
        final String[] propagated = new String[] {DATA_TIMEOUT_KEY, DATA_PACKET_SIZE_KEY,
                DATA_SEPARATOR_KEY};
        for (int i = 0; i < propagated.length; i++) {
            final Preference preference = prefsRoot.findPreference(propagated[i]);
            if (preference != null) {
                preference.setEnabled(rawMode ? false : true);
            }
        }

        final CheckBoxPreference includeSeparator = (CheckBoxPreference) prefsRoot
                .findPreference(INCLUDE_SEPARATOR_KEY);
        if (rawMode) {
            includeSeparator.setSummaryOn(R.string.include_separator_raw_summary_on);
            includeSeparator.setSummaryOff(R.string.include_separator_raw_summary_off);
        } else {
            includeSeparator.setSummaryOn(R.string.include_separator_summary_on);
            includeSeparator.setSummaryOff(R.string.include_separator_summary_off);
        }
    }

    public final Datasource loadDataSource(final String deviceClass, final boolean isInput) {
        // The key is IN- or OUT- followed by the class, for example IN-BLUETOOTH for
        // getBluetoothDataSource; a missing entry yields null.
        final String source = prefs.getString2((isInput ? "IN-" : "OUT-") + deviceClass, null);

        Datasource dataSource = null;
        if (source != null) {
            try {
                dataSource = Datasource.read(new JsonDataStream(source));
                // Input sources are marked inactive and output sources active; any Throwable while
                // reading is printed and the result stays null.
                dataSource.setActive(isInput == false);
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
        return dataSource;
    }

    public final boolean saveDataSource(final String deviceClass, final boolean isInput,
            final Datasource source) {
        boolean saved = false;

        if (source != null) {
            try {
                final JsonDataStream json = new JsonDataStream();
                // The flag is set on the caller's object before serializing, by the same rule
                // loadDataSource applies. A null source or any Throwable returns false, the latter
                // after printing its stack trace.
                source.setActive(isInput == false);
                source.writeTo(json);

                final String serialized = json.toString();
                saved = prefs.putValue((isInput ? "IN-" : "OUT-") + deviceClass, serialized);
            } catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
        return saved;
    }

    public final BluetoothConnection getBluetoothDataSource() {
        // The stored input datasource of class BLUETOOTH, as a BluetoothConnection; null when none
        // is stored or it cannot be read.
        return (BluetoothConnection) loadDataSource("BLUETOOTH", true);
    }

    public final DatasourceConfiguration getDataConfiguration() {
        if (configuration == null) {
            configuration = new DatasourceConfiguration();
        }

        // Raw mode ignores the stored data timeout, packet size and separator and uses 0, 0 and a
        // regex matching one newline or carriage return; retries and include-separator come from
        // the settings in both modes.
        if (isRawMode()) {
            configuration.setRetriesTimeout(getRetriesTimeout());
            configuration.setRetriesAttempts(getRetriesAttempts());
            configuration.setDataTimeout(0L);
            configuration.setDataPacketSize(0);
            configuration.setDataSeparator("(\\n|\\r)");
            configuration.setIncludeSeparator(isIncludeSeparator());
        } else {
            configuration.setRetriesTimeout(getRetriesTimeout());
            configuration.setRetriesAttempts(getRetriesAttempts());
            configuration.setDataTimeout(getDataTimeout());
            configuration.setDataPacketSize(getDataPacketSize());
            configuration.setDataSeparator(getDataSeparator());
            configuration.setIncludeSeparator(isIncludeSeparator());
        }
        return configuration;
    }

    // ---------------------------------------------------------------------------------------------
    // Preference accessors
    // ---------------------------------------------------------------------------------------------

    private boolean isRawMode() {
        return prefs.getBooleanSetting(RAW_MODE_KEY, R.bool.default_raw_mode);
    }

    @Override
    public final int getDataPacketSize() {
        return prefs.getIntSetting(DATA_PACKET_SIZE_KEY, R.integer.default_data_packet_size);
    }

    @Override
    public final String getDataSeparator() {
        // Unescapes the stored text: a backslash followed by t, r or n becomes tab, carriage
        // return or newline, any other escape is copied as its two characters, and a trailing lone
        // backslash is copied as it is. Example: the six characters a\tb\x give a, TAB, b,
        // backslash, x. A null setting gives null.
        final String source = prefs.getStringSetting(DATA_SEPARATOR_KEY,
                R.string.default_data_separator);

        final String separator;
        if (source == null) {
            separator = null;
        } else {
            final StringBuilder result = new StringBuilder();
            for (int i = 0; i < source.length(); i++) {
                final char c = source.charAt(i);
                if (c == '\\' && i + 1 < source.length()) {
                    switch (source.charAt(++i)) {
                        case 't':
                            result.append("\t");
                            break;
                        case 'r':
                            result.append("\r");
                            break;
                        case 'n':
                            result.append("\n");
                            break;
                        default:
                            result.append(source.substring(i - 1, i + 1));
                            break;
                    }
                } else {
                    result.append(c);
                }
            }
            separator = result.toString();
        }
        return separator;
    }

    @Override
    public final long getDataTimeout() {
        final Long timeout = prefs.getLong(DATA_TIMEOUT_KEY);
        // A stored value wins; with none, the resource default is used.
        return timeout != null ? timeout.longValue() : preferenceStore
                .getLong(R.integer.default_data_timeout);
    }

    @Override
    public final boolean isIncludeSeparator() {
        return prefs.getBooleanSetting(INCLUDE_SEPARATOR_KEY, R.bool.default_include_separator);
    }

    @Override
    public final int getRetriesAttempts() {
        return prefs.getIntSetting(CONNECTION_ATTEMPTS_KEY, R.integer.default_connection_attempts);
    }

    @Override
    public final long getRetriesTimeout() {
        return prefs.getLongSetting(CONNECTION_PAUSE_KEY, R.integer.default_connection_pause);
    }

    public final boolean isBluetoothDeviceEnabled() {
        // Stored as a disable flag and inverted here, so an absent key means enabled;
        // setBluetoothDeviceEnabled writes the inverse back.
        return !prefs.getBoolean2(BLUETOOTH_DEVICE_DISABLE_KEY, false);
    }

    public final void setBluetoothDeviceEnabled(final boolean enabled) {
        prefs.putBoolean2(BLUETOOTH_DEVICE_DISABLE_KEY, !enabled);
    }

    public final long getBluetoothDeviceTimeout() {
        // The value is in seconds, as BluetoothDevice.onInfo multiplies it by 1000; with none
        // stored, the resource default applies.
        final Long timeout = prefs.getLong(BLUETOOTH_DEVICE_TIMEOUT_KEY);
        return timeout != null ? timeout.longValue() : preferenceStore
                .getLong(R.integer.default_bluetooth_device_timeout);
    }
}
