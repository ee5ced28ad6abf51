/*
 * Fills two text views with the formatted device id and the formatted hashed id from DeviceIds.
 * Each value is placed into its own string resource as a format argument.
 */
package com.milerio.android.bluescanner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.bluescanner.webview.DeviceIds;

/**
 * Shows the device credentials that the WebSocket and Office connections send.
 */
public class CredentialsInformationActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the text views below are looked up.
        setContentView(R.layout.credentials);
        ((TextView) findViewById(R.id.credentials_device_id))
                .setText(getString(R.string.credentials_device_id, DeviceIds.getFormattedDeviceId(this)));
        ((TextView) findViewById(R.id.credentials_hashed_id))
                .setText(getString(R.string.credentials_hashed_id, DeviceIds.getFormattedHashedId(this)));
    }
}
