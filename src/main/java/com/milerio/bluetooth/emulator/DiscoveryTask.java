/*
 * Simulates a discovery for the emulator. A timer runs this task every five seconds, starting at
 * once, and each run reports the adapter's next dummy device. The first run after the last device
 * cancels the timer and reports the count and the end. Example: with three devices, they arrive at
 * 0, 5 and 10 seconds, and discovery finishes at 15.
 */
package com.milerio.bluetooth.emulator;

import com.milerio.bluetooth.DiscoveryListener;

import java.util.Timer;
import java.util.TimerTask;

final class DiscoveryTask
	extends TimerTask {

	final DummyBluetoothAdapter adapter;

	private DiscoveryListener listener;
	private int index;
	private Timer timer;

	public DiscoveryTask(DummyBluetoothAdapter adapter,
		DiscoveryListener listener) {
		super();

		this.adapter = adapter;
		this.listener = listener;
		this.index = 0;
		this.timer = new Timer();
		// Scheduling happens here, so creating the task already starts the discovery.
		this.timer.scheduleAtFixedRate(this, 0, 5 * 1000);
	}

	@Override
	public final void run() {
		if (this.index < this.adapter.devices.length)
			this.listener.onDeviceFound(this.adapter.devices[this.index++]);
		else {
			cancelTask();
			listener.onDevicesFound(this.index);
			listener.onDiscoveryFinished();
		}
	}

	public final void cancelTask() {
		// A null timer marks the task as cancelled, so repeated calls do nothing.
		if (this.timer != null) {
			cancel();

			this.timer.cancel();
			this.timer = null;
		}
	}
}
