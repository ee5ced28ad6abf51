/*
 * Emulates a serial source that yields one serial per read: each array read waits about one
 * second, then copies the next serial and a newline into the caller's buffer and returns its byte
 * length.
 */
package com.milerio.bluetooth.emulator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends the given serial numbers, one line each, again from the first after the last.
 */
public final class SerialInputStream extends InputStream {

	private String[] serials;
	private int count;

	public SerialInputStream(String[] serials) {
		this.serials = serials;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		try {
			Thread.sleep(1000);
		}
		catch (Exception e) {
			throw new IOException("Error in Thread.sleep: " + e.getMessage());
		}

		// With serials {A, B}, reads one, two and three send A, B and A.
		byte[] buf = (this.serials[this.count++ % this.serials.length] + "\n").getBytes();
		// As in BarcodeInputStream, b must have room for the whole serial starting at off.
		System.arraycopy(buf, 0, b, off, buf.length);
		return buf.length;
	}

	@Override
	public final int read() throws IOException {
		// Only the array read is supported.
		throw new IOException("No use this!");
	}
}
