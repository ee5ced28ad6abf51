/*
 * Carries out the pairing request started by the adapter by watching adapter state changes. While
 * a callback is set, it switches a turned-off adapter back on. Once the adapter reports it is on,
 * it calls the callback's onPinRequested a single time and drops the callback.
 */
package com.milerio.bluetooth.android.sdk2x;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milerio.bluetooth.PairingCallback;

final class BluetoothStateReceiver
	extends BroadcastReceiver {

	final OfficialBluetoothAdapter adapter;

	PairingCallback listener = null;

	public BluetoothStateReceiver(OfficialBluetoothAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		if (this.listener != null) {
			Bundle extras = intent.getExtras();
			// Example: requestPairing disables an enabled adapter, so STATE_OFF arrives first and
			// turns it on again, then STATE_ON fires the callback; the turning states in between
			// fall to the default branch.
			switch (extras.getInt(BluetoothAdapter.EXTRA_STATE)) {
			case BluetoothAdapter.STATE_OFF:
				if (this.adapter.adapter != null)
					this.adapter.adapter.enable();
				break;

			case BluetoothAdapter.STATE_ON:
				this.listener.onPinRequested();
				this.listener = null;
				break;

			default:
				break;
			}
		}
	}
}
