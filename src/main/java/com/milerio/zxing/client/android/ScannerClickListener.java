/*
 * Click handler for the advanced scanner entry: each click reads the owner's current scanner and
 * returns false, leaving the click to Android's default handling.
 */
package com.milerio.zxing.client.android;

import android.content.Context;
import android.preference.Preference;

final class ScannerClickListener implements Preference.OnPreferenceClickListener {
	final BarcodePreferences owner;
	final Context context;

	ScannerClickListener(BarcodePreferences owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		this.owner.getScanner();
		return false;
	}
}
