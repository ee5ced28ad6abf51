/*
 * Dialog click handler with an empty onClick, for buttons that need a listener but no action.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
        final BarcodeScannerActivity activity;

        NoOpClickListener(BarcodeScannerActivity a) {
            activity = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            /* no operation */}
    }
