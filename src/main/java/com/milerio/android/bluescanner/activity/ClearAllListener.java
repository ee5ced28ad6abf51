/*
 * Dialog click handler that, for any button it is attached to, calls the activity's clear with
 * null instead of a bar code id.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;

final class ClearAllListener implements DialogInterface.OnClickListener {
    final BarcodeHistoryActivity activity;
    ClearAllListener(BarcodeHistoryActivity a) {
        activity = a;
    }
    @Override
    public void onClick(DialogInterface aDialog, int aWhich) {
        activity.clear(null);
    }
}
