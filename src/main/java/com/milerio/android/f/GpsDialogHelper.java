/*
 * Checks whether the GPS provider is enabled and, only when it is not, builds and shows a dialog.
 * The OK button opens the location settings, and the cancel button sends the user home with the
 * exit message. Callers learn the outcome from the return value: null when GPS is on, otherwise
 * the dialog already on screen.
 */
package com.milerio.android.f;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import com.milerio.android.R;

/**
 * Helper class for displaying a dialog inviting user to enable GPS, or exit the app if he chooses
 * not to.
 * 
 */
public final class GpsDialogHelper {

    /**
     * Shows the gps disabled dialog.
     * @param context The context
     * @param message The message to show
     * @param exitMessage The exit message
     * @return the alert dialog
     */
    public static AlertDialog showGpsDisabledDialog(final Context context, final String message,
            final String exitMessage) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        AlertDialog ret = null;
        if (!gpsEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // A null message falls back to the app's standard GPS-disabled text; exitMessage is
            // passed on unchanged.
            builder.setMessage(message == null ? context.getString(R.string.gps_disabled_message) : message)
                    .setPositiveButton(android.R.string.ok, new SettingsOnClickListener(context))
                    .setNegativeButton(android.R.string.cancel, new ExitOnClickListener(context, exitMessage));
            ret = builder.create();
            ret.show();
        }
        return ret;
    }
}
