/*
 * Splits a byte range into segments at each single '\n' or '\r' byte and returns itself as the
 * Segment, so getToken and getDelimiter describe the element last returned by nextElement.
 * hasMoreElements scans ahead and caches the result; nextElement consumes it and moves start past
 * the delimiter.
 */
package com.milerio.getblue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class LineEnumerator implements Segment, Enumeration {

    final LineSplitter splitter;

    private byte[] data;

    private int end;

    private int start;

    private int tokenStart;

    private int tokenLast;

    private int delimiterIndex;

    public LineEnumerator(LineSplitter splitter, byte[] buffer, int offset, int length) {
        this.splitter = splitter;
        this.data = buffer;
        this.start = offset;
        this.end = offset + length;
        this.tokenStart = -1;
        this.tokenLast = -1;
        this.delimiterIndex = -1;
    }

    public final boolean hasMoreElements() {

        // Interruption control
        if (data == null) {
            return false;
        }

        // Delimiter control
        if (start < 0) {
            return true;
        }

        if (start >= end) {
            data = null;
            tokenStart = -1;
        } else {
            tokenStart = start;
            tokenLast = -1;
            delimiterIndex = -1;

            for (int i = tokenStart; (i < end) && (delimiterIndex < 0); ++i) {
                if ((data[i] == (byte) '\n') || (data[i] == (byte) '\r')) {
                    delimiterIndex = i;
                } else {
                    tokenLast = i;
                }
            }
        }

        // Reset the start position
        start = -1;

        return (tokenStart >= 0);
    }

    public final Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }

        // Example: "ab\r\ncd" gives "ab" with '\r', then a null token with '\n', then "cd" with a
        // null delimiter.
        start = (delimiterIndex < 0) ? end : delimiterIndex + 1;

        return this;
    }

    public final byte[] getToken() {
        // tokenLast stays -1 when the first byte scanned is a delimiter, so an empty token returns
        // null; otherwise a fresh copy is returned.
        if (tokenStart > tokenLast) {
            return null;
        } else {
            final int count = (tokenLast - tokenStart) + 1;
            final byte[] token = new byte[count];
            System.arraycopy(data, tokenStart, token, 0, count);
            return token;
        }
    }

    public final byte[] getDelimiter() {
        return (delimiterIndex < 0) ? null : new byte[] { data[delimiterIndex] };
    }
}
