/*
 * Dialog click handler bound to one BarcodeItem. On click it passes that item's bar code id to the
 * activity's clear; the id is read at click time, not at construction.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;

import com.milerio.zxing.client.android.barcode.BarcodeItem;

final class DeleteItemListener implements DialogInterface.OnClickListener {
    final BarcodeHistoryActivity activity;
	final BarcodeItem barcode;

	DeleteItemListener(BarcodeHistoryActivity a, BarcodeItem b) {
	    activity = a;
		barcode = b;
	}

	@Override
	public void onClick(DialogInterface aDialog, int aWhich) {
	    activity.clear(barcode.getBarcodeId());
	}
}
