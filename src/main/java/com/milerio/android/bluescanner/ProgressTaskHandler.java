/*
 * Handles a finished task: dismisses the dialog, shows an alert with the exception message on
 * failure, then calls onFinished.
 */
package com.milerio.android.bluescanner;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class ProgressTaskHandler extends Handler {

    final ProgressTaskDialog dialog;

    public ProgressTaskHandler(final ProgressTaskDialog progressTaskDialog) {
        this.dialog = progressTaskDialog;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // The dialog may already be closed, so dismiss only while it is still showing.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        final Exception ex = (Exception) msg.obj;
        if (ex != null) {
            Log.e("DADE", "Error ", ex);
            final Context context = this.dialog.getContext();
            new AlertDialog.Builder(context).setTitle("Barcode Keyboard").setIcon(android.R.drawable.ic_dialog_alert).setMessage(ex.getMessage()).setCancelable(true).setPositiveButton(android.R.string.ok, null).create().show();
        }
        // Called on both success and failure, after any error alert has been shown.
        this.dialog.task.onFinished();
    }
}
