package com.milerio.android.activity;

import android.content.DialogInterface;

final class PreferencesDismissListener implements DialogInterface.OnDismissListener
{
    final CommonPreferences preferences;

    PreferencesDismissListener(CommonPreferences preferences)
    {
        this.preferences = preferences;
    }
    /**
     * Every way of dismissing the dialog, not only a button, clears the progress dialog.
     */
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        CommonPreferences.clearProgressDialog(this.preferences);
    }
}
