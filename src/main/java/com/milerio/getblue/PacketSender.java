/*
 * Worker thread body for ForwardingDatasource. It takes queued DataPackets until take returns
 * null, sends each one to the upstream connection, and reports every packet to the owner's
 * PacketCallback. Each report carries a sequence number counting from 1 and the count still
 * queued.
 */
package com.milerio.getblue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.milerio.android.util.StateQueue;
import com.milerio.getblue.android.service.DataPacket;
import com.milerio.getblue.connection.HttpConnection;

final class PacketSender extends StateQueue implements Runnable {

	final ForwardingDatasource owner;

	private int sequence;

	PacketSender(ForwardingDatasource owner) {
		this.sequence = 0;
		this.owner = owner;
	}

	@Override
	public final void run() {
		GetBlueException exception = null;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		while (true) {
			DataPacket packet = (DataPacket) take();
			if (packet == null) {
				return;
			}
			
			try {
				if (owner.upstream != null) {
					if (owner.upstream.getState() != State.CONNECTED) {
						// If the upstream is not connected, the queue is cleared and this packet
						// fails with the upstream state, so a lost connection drops everything
						// that was queued.
						clear();
						throw new GetBlueException(owner.upstream.getState());
					} else {
						if (owner.upstream instanceof HttpConnection) {
							HttpConnection hc = (HttpConnection) owner.upstream;
							// A persistent HTTP connection gets the packet as hex; otherwise the
							// packet's text form is sent.
							String data = hc.isPersistent() ? packet.toHexString() : packet.getText();
							pairs.clear();
							pairs.add(new BasicNameValuePair(owner.dataKey, data));
							pairs.add(new BasicNameValuePair(owner.timestampKey, String.valueOf(packet.getTimestamp())));
							hc.sendForm(pairs);
						} else {
							byte[] data = packet.getData();
							owner.upstream.write(data, 0, data.length);
						}
					}
				}
				exception = null;
			} catch (GetBlueException e) {
				exception = e;
			} catch (Throwable e) {
				exception = new GetBlueException(GetBlueException.ERROR_WRITE, e);
			} finally {
				owner.listener.onPacketResult(++sequence, super.size(), exception);
			}
		}
	}
}
