/*
 * Passes each report on with the AndroidLicense wrapper as the source, so listeners see the
 * wrapper and read the expiration through its active license.
 */
package com.milerio.android.license;

import com.milerio.license.License;
import com.milerio.license.LicenseListener;

final class ForwardingListener implements LicenseListener {
    final AndroidLicense license;
    final LicenseListener listener;

    ForwardingListener(AndroidLicense license, LicenseListener listener) {
        super();
        this.license = license;
        this.listener = listener;
    }

    @Override
    public void report(final License license, final String status, final Throwable error) {
        this.listener.report(this.license, status, error);
    }
}
