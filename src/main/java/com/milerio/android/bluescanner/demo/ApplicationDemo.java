/*
 * Supplies the demo edition's identity to the shared device application base: a display name and
 * info text read from string resources, a fixed public key string, and an intent aimed at the
 * Bluetooth service. At creation, the base setup runs first and the resource central is then
 * initialized with this application as its context. Preference registration adds the scanner
 * preferences and then the default scanner settings to the given store, and reports a settings
 * error instead of throwing it.
 */
package com.milerio.android.bluescanner.demo;

import android.content.Intent;

import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.bluescanner.DefaultStrings;
import com.milerio.android.bluescanner.settings.BlueScannerSettings;
import com.milerio.android.bluescanner.webview.ResourceCentral;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.android.preference.SettingsFileStore;
import com.milerio.android.preference.SettingsException;
import com.milerio.zxing.client.android.settings.ScannerPreferences;

/**
 * The demo edition of the application.
 */
public class ApplicationDemo extends GetBlueDeviceApplication {

    /**
     * Constructs a new {@link ApplicationDemo} instance.
     */
    public ApplicationDemo() {
        super(true);
    }

    @Override
    public void onCreate() {
        // The base setup must finish before the resource central is initialized with this
        // application.
        super.onCreate();
        // Initialize the Resource central
        ResourceCentral.initialize(this);
    }

    @Override
    public final String getEditionName() {
        return getString(DefaultStrings.editionNameDemo);
    }

    @Override
    public final String getEditionInfo() {
        return getString(DefaultStrings.editionInfoDemo);
    }

    @Override
    public final String getPublicKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzRwwjHXYp4mrOenxAxOYdhktQ9ho4iZJ6ske4c7fxQ0/bPlRwcdQSc7fgI1WzG5KjLjkYy4TkkSSnh6jiPYrzGKOOy+T2g5jE7de4kqnuwCT3iv2XU+KUcWvMT2Z+CrNT8CLr4PrksrHRl9vtWH3nW3MuMRIZd6dhT37KlULflwIDAQAB";
    }

    @Override
    public final Intent getServiceIntent() {
        return new Intent(this, BluetoothService.class);
    }

    @Override
    protected final void registerPreferences(SettingsFileStore importer) {
        try {
            // Scanner preferences go in before the default settings; if this add fails, control
            // jumps to the catch and the second add is skipped.
            importer.add(ScannerPreferences.create(this));
            importer.add(BlueScannerSettings.createDefault());

        } catch (SettingsException e) {
            // Only the message is reported and nothing is rethrown, so the store keeps whatever
            // was added before the failure.
            reportError(e.getMessage());
        }
    }
}
