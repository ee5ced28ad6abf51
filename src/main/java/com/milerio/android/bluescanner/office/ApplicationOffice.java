/*
 * Provides the office edition's name, info text, public key string and Bluetooth service intent to
 * the shared device application base. Unlike the other editions, it also overrides the license
 * key: a fixed ciphertext is decrypted with a DES cipher each time the key is asked for, and the
 * base key is used when decryption fails. Creation runs the base setup and then initializes the
 * resource central. Preference registration adds scanner preferences, then default scanner
 * settings, and reports any settings error as a message.
 */
package com.milerio.android.bluescanner.office;

import android.content.Intent;

import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.bluescanner.DefaultStrings;
import com.milerio.android.bluescanner.settings.BlueScannerSettings;
import com.milerio.android.bluescanner.webview.ResourceCentral;
import com.milerio.android.f.DesCipher;
import com.milerio.android.f.EncryptionMethod;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.android.preference.SettingsFileStore;
import com.milerio.android.preference.SettingsException;
import com.milerio.zxing.client.android.settings.ScannerPreferences;

import java.security.GeneralSecurityException;

/**
 * The office edition of the application.
 */
public class ApplicationOffice extends GetBlueDeviceApplication {

    /**
     * Constructs a new {@link ApplicationOffice} instance.
     */
    public ApplicationOffice() {
        super(true);
    }

    @Override
    public void onCreate() {
        // The resource central is set up only after the base application has finished its own
        // creation.
        super.onCreate();
        // Initialize the Resource central
        ResourceCentral.initialize(this);
    }

    @Override
    public final String getEditionName() {
        return getString(DefaultStrings.editionNameOffice);
    }

    @Override
    public final String getEditionInfo() {
        return getString(DefaultStrings.editionInfoOffice);
    }

    @Override
    public final String getPublicKey() {
        // The key string is returned as is; how it is used is left to the base class.
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqW9vakr2VRya5xDujClF56TzsKgGH4yG0FE2VKm6GRpKaTmoVkCzMxbOQdIP2p1G630j9IrW2R8ouiVT1E2RQGeYg15NziB7DV5wHWjkgCkfXQO+tXTowwL+fsJCgB0LZiD0SmKKxtfzglIvD/giey/djYSGCpLHsNK6DhEHV3WWjBCdSZXuth1MpfBMsvtkFhn39sztS6baTi1PUBMmmAJhElSNuDY5J8y5J/Jh/J1SA0z6lU5IyKEj2U1145WnEOghXxY5WGxYye+aMXhcXDDLumhRnYOiuqAO14Bd5vvMIJSRmOG9ItDaCoFnNN4fnydnAqscgUkGp0cJFzhyNQIDAQAB";
    }

    @Override
    public final String getLicenseKey() {
        // The result is not cached, so every call creates a new cipher and decrypts again.
        String key;
        try {
            // Creates a DES cipher from a fixed password and decrypts a fixed Base64-style
            // ciphertext into the license key.
            key = DesCipher.create(EncryptionMethod.EM_DES,
                "DES_PASSWORD_PLACEHOLDER").decrypt("5vY5mRjF4gCvO8YYyUiABUS6s8UBeR6KBoICE9QSbmn=");
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException falls back to the base class license key. Other
            // exceptions are not caught and reach the caller.
            key = super.getLicenseKey();
        }
        return key;
    }

    @Override
    public final Intent getServiceIntent() {
        return new Intent(this, BluetoothService.class);
    }

    @Override
    protected final void registerPreferences(SettingsFileStore importer) {
        try {
            // If this add throws, the default settings below are not added.
            importer.add(ScannerPreferences.create(this));
            importer.add(BlueScannerSettings.createDefault());
        } catch (SettingsException e) {
            // The failure is reported as its message only and not rethrown.
            reportError(e.getMessage());
        }
    }
}
