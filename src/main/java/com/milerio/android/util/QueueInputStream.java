package com.milerio.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Implementation of an InputStream, that feeds data via a queue
 */
public final class QueueInputStream extends InputStream
{
	// Buffered
	private StateQueue queue = new StateQueue();
	// Buffer
	private byte[] buffer = null;
	private int position = 0;

	/** finish the queue */
	public final void release()
	{
		queue.finish();
	}

	/** finish the queue, as release() */
	public final void shutdown()
	{
		release();
	}

	/**
	 * Feed the queue with an input stream
	 * 
	 * @param is
	 *            InputStream
	 */
	public final void feed(InputStream is)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final int BUFFER = 1024 * 4;
			byte[] buffered = new byte[BUFFER];
			while (true)
			{
				// Reads to the end of is and queues everything as one item; any exception, checked
				// ones too, leaves unwrapped.
				int count = is.read(buffered);
				if (count < 0) break;
				baos.write(buffered, 0, count);
			}
			queue.put(baos.toByteArray());
		} catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Feed the queue with an inputbuffer
	 * 
	 * @param buffer
	 *            Input buffer
	 * @param offset
	 *            Offset to start reading
	 * @param length
	 *            Length to read
	 */
	public final void enqueueBytes(byte[] buffer, int offset, int length)
	{
		// Only a sub-range is copied; a whole array (offset 0, full length) is queued as is.
		if ((offset != 0) || (length != buffer.length))
		{
			byte[] copy = new byte[length];
			for (int i = 0; i < length; i++)
				copy[i] = buffer[offset + i];
			buffer = copy;
		}
		queue.put(buffer);
	}

	/**
	 * Fill the read buffer
	 * 
	 * @return True when ok, false when stream has been closed
	 */
	private boolean fillBuffer()
	{
		// The current array is used until every byte is read; only then is the next one taken,
		// blocking in take. An empty array is passed over for the next one.
		if ((buffer != null) && (position < buffer.length)) return true;
		buffer = (byte[]) queue.take();
		position = 0;
		return (buffer != null) && fillBuffer();
	}

	/**
	 * Read bytes
	 * 
	 * @param target
	 *            Buffer where bytes will be written
	 * @param offset
	 *            Offset in target
	 * @param length
	 *            Maximum length to read
	 * @return Number of bytes read or -1 if nothing to read
	 */
	@Override
	public final synchronized int read(byte[] target, int offset, int length)
	{
		if (!fillBuffer()) return -1;
		// One call never crosses into the next array: 10 bytes left and length 4 gives 4.
		int count = buffer.length - position;
		if (count > length) count = length;
		for (int i = 0; i < count; i++)
			target[offset + i] = buffer[(position + i)];
		position += count;
		return count;
	}

	/**
	 * Read a single byte
	 * 
	 * @return Byte value or -1 if nothing to read
	 */
	@Override
	public final int read()
	{
		if (!fillBuffer()) return -1;
		int c = buffer[(position++)];
		// Maps the signed byte to 0..255 (-1 becomes 255) so data never looks like end of stream.
		if (c < 0) c = 256 + c;
		return c;
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The erased generic cast lets any Throwable out without a throws clause.
		throw (T) thrown;
	}
}
