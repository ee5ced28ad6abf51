/*
 * Fixed defaults for a reader: line-based splitting with separators dropped, 10-byte packets, a
 * 1000 ms data timeout, and 10 retry attempts with a retries timeout of 1000.
 */
package com.milerio.getblue;

public final class DefaultReaderConfig implements ReaderConfig {

	private long retriesTimeout;

	private int retriesAttempts;

	private long dataTimeout;

	private int dataPacketSize;

	private String dataSeparator;

	private boolean includeSeparator;

	public DefaultReaderConfig() {
		retriesTimeout = 1000;
		retriesAttempts = 10;
		dataTimeout = 1000;
		// With the line separator, a line longer than this is still cut into 10-byte packets
		// before its remainder is forced out.
		dataPacketSize = 10;
		// Regex for a single CR or LF; DataDispatcher maps this exact spelling to its line
		// splitter.
		dataSeparator = "(\\n|\\r)";
		includeSeparator = false;
	}

	@Override
	public final long getRetriesTimeout() {
		return retriesTimeout;
	}

	@Override
	public final int getRetriesAttempts() {
		return retriesAttempts;
	}

	@Override
	public final long getDataTimeout() {
		return dataTimeout;
	}

	@Override
	public final int getDataPacketSize() {
		return dataPacketSize;
	}

	@Override
	public final String getDataSeparator() {
		return dataSeparator;
	}

	@Override
	public final boolean isIncludeSeparator() {
		return includeSeparator;
	}

	@Override
	public final String toString() {
		return "retriesTimeout=" + //
				retriesTimeout + //
				",retriesAttempts=" + retriesAttempts + //
				",dataTimeout=" + dataTimeout + //
				",dataPacketSize=" + dataPacketSize + //
				",dataSeparator=" + dataSeparator + //
				",includeSeparator=" + includeSeparator;
	}

}
