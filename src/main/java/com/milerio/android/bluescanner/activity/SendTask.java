/*
 * Runs a BarcodeSender over the activity's history as a background task. execute does the sending,
 * then onFinished hands the sender's status message back to the activity through onSent. The
 * sender is built once in the constructor, so each task sends only once.
 */
package com.milerio.android.bluescanner.activity;

import com.milerio.android.bluescanner.BackgroundTask;
import com.milerio.android.bluescanner.activity.send.BarcodeSender;

/**
 * Sends the unsent bar codes of the history off the UI thread, each reply awaited.
 */
final class SendTask implements BackgroundTask {

    final BarcodeHistoryActivity activity;
    private final BarcodeSender sender;

    SendTask(final BarcodeHistoryActivity activity, final BlueBarcodeManager manager) {
        this.activity = activity;
        // The sender disposes its own manager when it has run
        this.sender = new BarcodeSender(activity, manager, activity.history);
    }

    @Override
    public void execute() {
        sender.run();
    }

    @Override
    public void onFinished() {
        activity.onSent(sender.getStatusMessage());
    }
}
