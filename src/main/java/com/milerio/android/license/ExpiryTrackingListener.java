/*
 * Forwards store validation reports to the caller's listener as if they came from the
 * AcquisitionMoasLicense, first copying the reporting license's expiration into the owner's
 * expirationDate so that getExpiration() reflects the latest result.
 */
package com.milerio.android.license;

import com.milerio.license.License;
import com.milerio.license.LicenseListener;

final class ExpiryTrackingListener implements LicenseListener {
    final AcquisitionMoasLicense owner;
    final LicenseListener listener;

    ExpiryTrackingListener(AcquisitionMoasLicense owner, LicenseListener listener) {
        super();
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void report(final License license, final String status,
            final Throwable error) {
        owner.expirationDate = license.getExpiration();
        listener.report(owner, status, error);
    }
}
