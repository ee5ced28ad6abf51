/*
 * Wraps a byte stream and, on the first read, takes three bytes to check for the UTF-8 byte order
 * mark EF BB BF. If they match, they are dropped and later reads go straight to the wrapped
 * stream; otherwise those three bytes are served first from a small buffer. The field position
 * tracks this: negative means not yet checked, 0 to 2 indexes the buffered bytes, and 3 or more
 * means pass-through.
 */
package com.milerio.license2;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that skips the byte order mark bytes, if present.
 */
public final class BomSkippingInputStream extends InputStream
{
    private InputStream wrapped;
    private byte[] bom;
    private int position;

    public BomSkippingInputStream(final InputStream is)
    {
        wrapped = is;
        bom = null;
        position = -1;
    }

    @Override
    public void close() throws IOException
    {
        if (wrapped != null)
        {
            wrapped.close();
            wrapped = null;
        }
    }

    @Override
    public int read() throws IOException
    {
        if (position < 0)
        {
            detectBom();
        }
        // The mask turns a buffered byte such as 0xEF, which Java holds as -17, into 239, so it
        // cannot be mistaken for the -1 end-of-stream value.
        return (position < 3 ? bom[position++] & 0xFF : wrapped.read());
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException
    {
        if (position < 0)
        {
            detectBom();
        }
        if (position < 3)
        {
            int extra = (bom.length - position);
            if (extra <= len)
            {
                len = extra;
            }
            System.arraycopy(bom, position, buffer, off, len);
            position += len;
        }
        else
        {
            len = wrapped.read(buffer, off, len);
        }
        return len;
    }

    private boolean detectBom() throws IOException
    {
        boolean result = false;
        if (position < 3)
        {
            bom = new byte[3];
            wrapped.read(bom);
            if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB)
                            && (bom[2] == (byte) 0xBF))
            {
                position = 4;
                bom = null;
                result = true;
            }
            else
            {
                position = 0;
            }
        }
        return result;
    }
}
