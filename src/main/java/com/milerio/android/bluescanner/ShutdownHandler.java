/*
 * Disposes the manager when a delayed message arrives and the shutdown delay has passed since the
 * last activity.
 */
package com.milerio.android.bluescanner;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ShutdownHandler extends Handler {

	final GetBlueDeviceManager manager;

	ShutdownHandler(final GetBlueDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// With lastActivityTime 1000 and a delay of 30000, disposal happens only at 31000 or
		// later.
		if (System.currentTimeMillis() >= this.manager.lastActivityTime + this.manager.shutdownDelay) {
			Log.i("GetBlueDeviceSingleton", "Timeout expired: shutdown the service");
			GetBlueDeviceManager.disposeInstance();
		}
	}
}
