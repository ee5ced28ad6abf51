/*
 * Dialog click handler that, for any button it is attached to, opens
 * CredentialsInformationActivity from the scanner activity with an explicit intent.
 */
package com.milerio.android.bluescanner.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class ShowCredentialsListener implements DialogInterface.OnClickListener {
	final BarcodeScannerActivity activity;

	ShowCredentialsListener(BarcodeScannerActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent getCredentialsIntent = new Intent(activity,
				CredentialsInformationActivity.class);
		activity.startActivity(getCredentialsIntent);
	}
}
