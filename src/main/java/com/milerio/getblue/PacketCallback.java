package com.milerio.getblue;

/**
 * Called on the PacketSender thread once for every packet taken from the queue, whether it was
 * sent, dropped or failed.
 */
public interface PacketCallback {
	
	/**
	 * Receive a notification about a sent packet.
	 * 
	 * @param sequence packet sequence number between <i>send</i> calls.
	 * @param queued number of remaining packet on the send queue.
	 * @param err Error details or <i>null</i> if packet has already been send.
	 */
	void onPacketResult(int sequence, int queued, GetBlueException err);

}
