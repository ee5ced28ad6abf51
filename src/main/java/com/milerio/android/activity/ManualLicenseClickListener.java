/*
 * When a dialog button is clicked, opens the manual license activity from the preferences screen
 * and waits for its result.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class ManualLicenseClickListener implements DialogInterface.OnClickListener
{
    final CommonPreferences preferences;
    private boolean notStarted;

    public ManualLicenseClickListener(CommonPreferences preferences)
    {
        this.preferences = preferences;
        this.notStarted = true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        final CommonPreferences listener = this.preferences;
        boolean startTransfer = this.notStarted;
        Intent intent = new Intent(listener, ManualLicense.class);
        // notStarted is set true in the constructor and is not changed in this class, so
        // progressStarted is false. The result returns to CommonPreferences with request code 1.
        intent.putExtra("progressStarted", ! startTransfer);
        listener.startActivityForResult(intent, 1);
    }
}
