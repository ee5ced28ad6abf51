/*
 * Collects received bytes and releases them to the dispatcher's listener as packets of the
 * configured size. readIndex marks how far the stored bytes have been delivered, and the store is
 * emptied only once everything in it has gone out. When bytes arrive into an empty store, a
 * PacketTimeoutTask is scheduled to force out whatever remains after the data timeout.
 */
package com.milerio.getblue;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

final class PacketBuffer {

	final DataDispatcher dispatcher;

	private Timer timer;

	private PacketTimeoutTask pendingTask;

	private ByteArrayOutputStream buffer;

	private int readIndex;

	public PacketBuffer(DataDispatcher owner) {
		this.dispatcher = owner;
		this.timer = new Timer("Packet timeout", false);
		this.pendingTask = null;
		this.buffer = new ByteArrayOutputStream();
		this.readIndex = 0;
	}

	public final void cancelTimer() {
		timer.cancel();
		timer = null;
	}

	final synchronized boolean appendBytes(byte[] buffer, int off, int len) {
		boolean ret = false;

		if (timer != null && len > 0) {
			if (readIndex > 0 && readIndex == this.buffer.size()) {
				readIndex = 0;
				this.buffer.reset();
			}

			try {
				if (timer != null && this.buffer.size() == 0 && dispatcher.config.getDataTimeout() > 0L) {
					pendingTask = new PacketTimeoutTask(dispatcher);
					timer.schedule(pendingTask, dispatcher.config.getDataTimeout());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			this.buffer.write(buffer, off, len);
			ret = true;
		}
		return ret;
	}

	final boolean flushPackets(Object task, boolean force) {
		boolean ret = false;
		if (timer != null) {
			// Serialize with appends and with concurrent flushes from a PacketTimeoutTask.
			synchronized (this) {
				if (task instanceof PacketTimeoutTask) {
					if (task == pendingTask) {
						// Only the most recently scheduled task may flush; older tasks find they
						// are no longer pending and return.
						pendingTask = null;
					} else {
						// We were called by a PacketTimeoutTask which is not
						// the pending one, so we're done.
						return ret;
					}
				}

				byte[] data = buffer.toByteArray();
				int pktLen = dispatcher.config.getDataPacketSize();
				if (pktLen <= 0) {
					force = true;
				} else {
					// With packet size 10 and 25 bytes stored from index 0, packets 0-9 and 10-19
					// go out and readIndex becomes 20; the last 5 bytes wait for a forced flush or
					// for more data.
					while (pktLen > 0 && (readIndex + pktLen <= buffer.size())) {
						dispatcher.listener.onData(data, readIndex, pktLen);
						readIndex += pktLen;
					}
				}

				if (force) {
					int dataLen = buffer.size() - readIndex;
					if (dataLen > 0) {
						dispatcher.listener.onData(data, readIndex, dataLen);
						readIndex += dataLen;
					}
				}
				ret = true;
			}
		}
		return ret;
	}
}
