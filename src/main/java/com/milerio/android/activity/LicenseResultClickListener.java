/*
 * Closes the license acquisition activity when a dialog button is clicked. It always returns
 * RESULT_OK and puts the last error in the licenseDetail extra, so callers must read the outcome
 * from that extra.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LicenseResultClickListener implements DialogInterface.OnClickListener
{
    final AbstractLicenseAcquisition acquisition;

    LicenseResultClickListener(AbstractLicenseAcquisition acquisition)
    {
        this.acquisition = acquisition;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent result = new Intent();
        result.putExtra("licenseDetail", this.acquisition.lastError);
        this.acquisition.setResult(Activity.RESULT_OK, result);
        this.acquisition.finish();
    }
}
