/*
 * On any dialog button, asks the preferences activity to show the managed dialog with the
 * acknowledgments dialog id.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;

final class ShowDialogClickListener implements DialogInterface.OnClickListener
{
    final CommonPreferences preferences;

    ShowDialogClickListener(CommonPreferences preferences)
    {
        this.preferences = preferences;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.preferences.showDialog(CommonPreferences.DIALOG_ID_ABOUT_ACKNOWLEDGMENTS);
    }
}
