/*
 * Shows a ProgressTaskDialog that drives a DemoJammerCallback. onCreateDialog builds the
 * cancellable demo notice, and cancelling it finishes the activity through CancelFinishListener.
 */
package com.milerio.android.bluescanner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.milerio.android.R;
import com.milerio.android.bluescanner.ProgressTaskDialog;

/**
 * The demo edition's wait: a progress dialog, then the demo notice; cancelling it ends the screen.
 */
public class DemoJammerActivity extends Activity {

    /**
     * Starts at 1. onCreateDialog ignores the id it is given, so every id produces the same demo
     * notice.
     */
    int dialogId = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ProgressTaskDialog(this, new DemoJammerCallback(this, (byte) 0)).show();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.demo_title)
                .setMessage(R.string.demo_message).setCancelable(true).create();
        dialog.setOnCancelListener(new CancelFinishListener(this));
        return dialog;
    }
}
