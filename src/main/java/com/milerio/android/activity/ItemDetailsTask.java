/*
 * Runs on a worker thread, asks the billing listener to fill item details through the callback,
 * and reports the outcome to GooglePlayBillingLicense.handler: message 1 on success, 2 on any
 * thrown error, 3 when there is no listener, each carrying the adapter's license.
 */
package com.milerio.android.activity;

import com.milerio.android.TApplication;
import com.milerio.android.license.BillingLicense;

final class ItemDetailsTask
implements Runnable {

    final LicenseItemAdapter adapter;

    final BillingLicense listener;

    final String[] itemIds;

    final ItemDetailsCallback detailsCallback;

    ItemDetailsTask(final LicenseItemAdapter adapter, final BillingLicense listener, final String[] itemIds,
            final ItemDetailsCallback callback) {
        this.adapter = adapter;
        this.listener = listener;
        this.itemIds = itemIds;
        this.detailsCallback = callback;
    }

    @Override
    public final void run() {
        if (this.listener == null) {
            GooglePlayBillingLicense.handler.obtainMessage(3, this.adapter.license).sendToTarget();
        } else {
            // Catching Throwable means any failure inside queryItems still posts message 2, so the
            // handler always hears one outcome per run.
            try {
                this.listener.queryItems(this.itemIds, this.detailsCallback);
                GooglePlayBillingLicense.handler.obtainMessage(1, this.adapter.license).sendToTarget();
            } catch (final Throwable t) {
                TApplication.logError("Error while querying item detail", t);
                GooglePlayBillingLicense.handler.obtainMessage(2, this.adapter.license).sendToTarget();
            }
        }
    }
}
