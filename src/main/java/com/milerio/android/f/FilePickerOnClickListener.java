/*
 * A dialog button listener that opens a store search for file managers, using a view intent with a
 * market: URI. When no activity handles that intent, the dialog is cancelled instead, so the click
 * never ends in an uncaught ActivityNotFoundException.
 */
package com.milerio.android.f;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The Class FilePickerOnClickListener: offers to get a file manager from the app store when no
 * file picker is installed.
 */
final class FilePickerOnClickListener implements DialogInterface.OnClickListener {

    /** The activity. */
    private final Activity activity;

    /**
     * Instantiates a new file picker on click listener.
     * @param activity the activity
     */
    FilePickerOnClickListener(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // On success the dialog is left as it is; only the failure path cancels it.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=file%20manager")));
        } catch (final ActivityNotFoundException e) {
            // no app store either: nothing to offer
            dialog.cancel();
        }
    }
}
