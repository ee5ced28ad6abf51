/*
 * Passes the scanner preferences XML resource to CommonPreferences. loadExtraPreferences then lets
 * BarcodePreferences, built from this context, set up its entries on the same screen.
 */
package com.milerio.android.bluescanner.activity;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.milerio.android.R;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.zxing.client.android.BarcodePreferences;

/**
 * The settings screen: the scanner's entries bound by {@link BarcodePreferences} and the common ones.
 */
public class ScannerSettingsActivity extends CommonPreferences {

    public ScannerSettingsActivity() {
        super(R.xml.scanner_preferences);
    }

    @Override
    protected void loadExtraPreferences(final Bundle savedInstanceState, final PreferenceScreen preferences) {
        // Runs as CommonPreferences's hook, after the screen passed in has been created.
        BarcodePreferences.fromContext(this).initPreferences(preferences);
    }
}
