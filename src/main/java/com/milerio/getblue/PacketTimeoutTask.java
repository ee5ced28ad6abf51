/*
 * Timer task that forces out a packet buffer's remaining bytes, and does nothing once the
 * dispatcher has closed its buffer.
 */
package com.milerio.getblue;

import java.util.TimerTask;

final class PacketTimeoutTask extends TimerTask {

	final DataDispatcher dispatcher;

	PacketTimeoutTask(DataDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public final void run() {
		if (dispatcher.packetBuffer != null) {
			dispatcher.packetBuffer.flushPackets(this, true);
		}
	}
}
