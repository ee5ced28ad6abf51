/*
 * Dialog button handler that shows its message as a long toast and then sends the user to the home
 * screen, putting the app in the background. GpsDialogHelper uses it for the cancel button.
 */
package com.milerio.android.f;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

/**
 * The Class ExitOnClickListener.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {

    /**
     * The context.
     */
    private final Context context;

    /**
     * The message.
     */
    private final String message;

    /**
     * The exit on cancel flag.
     */
    private final boolean exitOnCancel = true;

    /**
     * Instantiates a new exit on click listener.
     * @param context
     *            the context
     * @param message
     *            the message
     */
    ExitOnClickListener(final Context context, final String message) {
        super();
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (this.exitOnCancel) {
            // The toast is shown before the switch to the home screen, so it stays visible over
            // the launcher for its long duration.
            Toast.makeText(context, this.message, Toast.LENGTH_LONG).show();

            // ACTION_MAIN with CATEGORY_HOME opens the home launcher instead of finishing any
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        } else {
            dialog.cancel();
        }
    }
}
