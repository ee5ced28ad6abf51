package com.milerio.getblue;

/**
 * Settings read by DataDispatcher and PacketBuffer. The separator splits incoming bytes into
 * segments, and packet size and data timeout decide when buffered bytes are delivered.
 */
public interface ReaderConfig {

	/**
	 * Gets the retries timeout.
	 * 
	 * @return the retries timeout.
	 */
	long getRetriesTimeout();

	/**
	 * Gets the number of retries attempts.
	 * 
	 * @return the number of retries attempts.
	 */
	int getRetriesAttempts();

	/**
	 * Gets the timeout in milliseconds used to build a new data packet.
	 * 
	 * @return the timeout in milliseconds used to build a new data packet.
	 */
	long getDataTimeout();

	/**
	 * Gets size of used data packet.
	 * 
	 * @return size of used data packet.
	 */
	int getDataPacketSize();

	/**
	 * Gets used data separator. <code>null</code> means data stream forwarding w/o split.
	 * 
	 * @return used data separator or <code>null</code> for data stream forwarding w/o split.
	 */
	String getDataSeparator();

	/**
	 * Gets <code>true</code> if data separator is a part of data packet.
	 * 
	 * @return <code>true</code> if data separator is a part of data packet.
	 */
	boolean isIncludeSeparator();

}
