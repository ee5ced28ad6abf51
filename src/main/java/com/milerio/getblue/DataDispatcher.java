/*
 * Sits between a connection and the application listener. Status callbacks pass straight through.
 * Received bytes are optionally split on a separator pattern and fed to a PacketBuffer, which
 * hands packets back to the listener's onData. setConfig chooses the splitter from the configured
 * separator, and close stops the buffer's timer so that later data is dropped.
 */
package com.milerio.getblue;

import java.util.Enumeration;

public final class DataDispatcher implements ConnectionListener {

	@Override
	public final void onAttempt(int attempt) {
		listener.onAttempt(attempt);
	}

	@Override
	public final void onError(GetBlueException error) {
		listener.onError(error);
	}

	@Override
	public final void onFailure(GetBlueException error) {
		listener.onFailure(error);
	}

	@Override
	public final void onOpened(Object source, boolean opened, GetBlueException error) {
		listener.onOpened(source, opened, error);
	}

	@Override
	public final void onData(byte[] buffer, int off, int len) {
		dispatchBytes(buffer, off, len);
	}

	@Override
	public final void onWritten(GetBlueException error) {
		listener.onWritten(error);
	}

	
	ConnectionListener listener;

	PacketBuffer packetBuffer;

	ReaderConfig config;

	private Splitter framer;

	public DataDispatcher(ConnectionListener listener, ReaderConfig config) {
		this.listener = listener;
		this.framer = null;
		this.packetBuffer = new PacketBuffer(this);
		// Left null here so that setConfig always installs a configuration, a default one when
		// none is given; the packet buffer reads it through this field.
		this.config = null;

		setConfig(config);
	}

	public final ConnectionListener getListener() {
		return this.listener;
	}

	public final boolean setConfig(ReaderConfig config) {
		if (config == null) {
			config = new DefaultReaderConfig();
		}

		String separator = config.getDataSeparator();
		// Separators are regex text, so "\\r" here is a backslash followed by r; any of these four
		// line-ending spellings is treated the same way.
		boolean lineMode = separator != null && // 
				(separator.equals("\\r") || // \r
				separator.equals("\\n") || // \n
				separator.equals("(\\r|\\n)") || // (\r|\n)
				separator.equals("(\\n|\\r)")); // (\n|\r)

		if (lineMode) {
			// Assigning this exact literal is what lets the identity test below choose
			// LineSplitter for every line-mode spelling.
			separator = "(\\n|\\r)";
		}

		if (separator == null || separator.length() == 0) {
			this.framer = null;
		} else if (this.framer == null || !this.framer.getPattern().equals(separator)) {
			if (separator == "(\\n|\\r)") {
				this.framer = new LineSplitter();
			} else {
				this.framer = new RegexSplitter(separator);
			}
		}

		this.config = config;
		return true;
	}

	public final void close() {
		if (packetBuffer != null) {
			packetBuffer.cancelTimer();
			packetBuffer = null;
		}
	}

	private boolean dispatchBytes(byte[] buffer, int off, int len) {
		boolean ret;
		if (this.packetBuffer == null) {
			ret = false;
		} else {
			synchronized (this.packetBuffer) {
				if (this.framer == null) {
					this.packetBuffer.appendBytes(buffer, off, len);
					this.packetBuffer.flushPackets(this, false);
				} else {
					boolean includeSep = this.config.isIncludeSeparator();
					Enumeration en = this.framer.split(buffer, off, len);
					while (en.hasMoreElements()) {
						Segment segment = (Segment) en.nextElement();
						byte[] segData = segment.getToken();
						if (segData != null) {
							this.packetBuffer.appendBytes(segData, 0, segData.length);
						}
						byte[] segSep = segment.getDelimiter();
						if (segSep != null && includeSep) {
							this.packetBuffer.appendBytes(segSep, 0, segSep.length);
						}
						// A segment that ended in a delimiter forces out the buffered remainder,
						// so each line becomes its own packet even when it is shorter than the
						// packet size; otherwise only whole packets leave.
						this.packetBuffer.flushPackets(this, segSep != null);
					}
				}
				ret = true;
			}
		}
		return ret;
	}
}
