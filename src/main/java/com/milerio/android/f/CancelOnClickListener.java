/*
 * Dialog button handler that only cancels its dialog; FileUtils uses it for the no-picker prompt.
 */
package com.milerio.android.f;

import android.content.DialogInterface;

/**
 * The Class CancelOnClickListener.
 */
final class CancelOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
