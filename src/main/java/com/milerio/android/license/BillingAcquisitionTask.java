/*
 * Runs a billing query on its own thread for BillingLicense.validate(): the inherited purchase
 * callback collects the newest purchase, applyTo copies it into the owner, and the outcome or any
 * error is reported through BillingLicense.reportResult.
 */
package com.milerio.android.license;

import com.milerio.license.LicenseListener;

/**
 * Background acquisition task.
 * 
 */
final class BillingAcquisitionTask extends BillingPurchaseListener implements Runnable {
    private LicenseListener listener;
    final BillingLicense owner2;

    public BillingAcquisitionTask(final BillingLicense owner, final LicenseListener listener) {
        super(owner);
        this.owner2 = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingLicense owner = this.owner2;
        if (owner != null) {
            try {
                owner.billingService.a(this);
                applyTo(owner);
                BillingLicense.reportResult(owner, null, listener);
            } catch (Throwable error) {
                BillingLicense.reportResult(owner, error, listener);
            } finally {
                // Clearing the task lets the owner's validate() start a new acquisition, also
                // after a failure.
                owner.task = null;
            }
        }
    }

}
