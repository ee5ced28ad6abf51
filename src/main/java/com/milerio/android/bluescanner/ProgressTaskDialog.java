/*
 * Shows a progress dialog and runs the task on a new thread, then posts either null or the thrown
 * exception to ProgressTaskHandler.
 */
package com.milerio.android.bluescanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

public final class ProgressTaskDialog extends ProgressDialog implements Runnable {

    private final ProgressTaskHandler handler = new ProgressTaskHandler(this);

    BackgroundTask task;

    public ProgressTaskDialog(final Context context, final BackgroundTask task) {
        super(context);
        this.task = task;
    }

    @Override
    public final void show() {
        super.show();
        // Each call to show starts a separate thread running the same task.
        new Thread(this).start();
    }

    @Override
    public final void run() {
        // Stays null on success, which the handler reads as no error.
        Exception ex = null;
        try {
            this.task.execute();
        } catch (final Exception e) {
            ex = e;
        }
        final Message message = this.handler.obtainMessage();
        message.obj = ex;
        message.sendToTarget();
    }
}
