/*
 * Dialog button handler that opens the system location-source settings screen; GpsDialogHelper
 * uses it for the OK button, and the alert dialog dismisses itself as usual.
 */
package com.milerio.android.f;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The Class SettingsOnClickListener.
 */
final class SettingsOnClickListener implements DialogInterface.OnClickListener {

    /** The context. */
    private final Context context;

    /**
     * Instantiates a new settings on click listener.
     * @param context the context
     */
    SettingsOnClickListener(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

}
