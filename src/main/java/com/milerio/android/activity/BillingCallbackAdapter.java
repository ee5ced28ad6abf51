/*
 * Passes license reports to the billing activity. Each report first notifies the activity and then
 * stores the report text, so any read of licenseMessage inside onLicenseReported still sees the
 * earlier value. The reporting license and the throwable are ignored.
 */
package com.milerio.android.activity;

import com.milerio.license.License;
import com.milerio.license.LicenseListener;

final class BillingCallbackAdapter implements LicenseListener
{
    final GooglePlayBillingLicense license;

    BillingCallbackAdapter(GooglePlayBillingLicense license)
    {
        this.license = license;
    }
    @Override
    public final void report(License license, String text, Throwable throwable)
    {
        this.license.onLicenseReported();
        this.license.licenseMessage = text;
    }
}
