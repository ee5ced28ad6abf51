package com.milerio.bluetooth.emulator;

import java.io.IOException;
import java.io.InputStream;

public final class BarcodeInputStream extends InputStream {

	private long delay;
	private int count;

	public BarcodeInputStream() {
		this.delay = 500;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		try {
			// An interrupt during the sleep is turned into an IOException.
			Thread.sleep(delay);
		}
		catch (Exception e) {
			throw new IOException("Error in Thread.sleep: " + e.getMessage());
		}

		// The first read returns "barcode-1\n", which is 10 bytes. The third, sixth and later
		// multiples of three have no newline.
		this.count++;

		byte[] buf;

		// Every third barcode is sent without a line terminator
		if (this.count % 3 == 0)
			buf = ("barcode-" + this.count).getBytes();
		else
			buf = ("barcode-" + this.count + "\n").getBytes();

		int i;
		// b must have room for the whole barcode starting at off. len is not consulted.
		for (i = 0; i < buf.length; i++)
			b[i + off] = buf[i];

		// The delay doubles up to 2 seconds, then starts again at 500 ms
		this.delay = this.delay * 2;
		if (this.delay > 2 * 1000)
			this.delay = 500;

		return buf.length;
	}

	@Override
	public final int read() throws IOException {
		// Only the array read is supported.
		throw new IOException("No use this!");
	}
}
