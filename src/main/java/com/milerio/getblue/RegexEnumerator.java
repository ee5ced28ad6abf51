/*
 * Splits a byte range at each match of the RegexSplitter's pattern, so a delimiter can span
 * several characters, and, like LineEnumerator, returns itself as the current Segment. The bytes
 * are decoded once with the platform default charset, so all positions are String indices, and
 * tokens and delimiters are re-encoded the same way.
 */
package com.milerio.getblue;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;

final class RegexEnumerator implements Segment, Enumeration {

    final RegexSplitter splitter;

    private String data;

    private Matcher matcher;

    private int start;

    private int tokenStart;

    private int tokenEnd;

    private int delimiterEnd;

    public RegexEnumerator(RegexSplitter splitter, byte[] buffer, int offset, int length) {
        this.splitter = splitter;
        this.data = new String(buffer, offset, length);

        this.matcher = splitter.pattern.matcher(data);
        this.start = 0;
        this.tokenStart = -1;
        this.tokenEnd = -1;
        this.delimiterEnd = -1;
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

        // A match makes the text before it the token, e.g. the pattern "\r\n" on "ab\r\ncd" gives
        // "ab", then "cd".
        if (matcher.find(start)) {
            tokenStart = start;
            tokenEnd = matcher.start();
            delimiterEnd = matcher.end();
        } else {
            // With no further match, the rest of the text becomes the last token, with a null
            // delimiter.
            tokenStart = start;
            tokenEnd = data.length();
            delimiterEnd = -1;

            // Empty token at end of data with no delimiter
            if (tokenStart >= tokenEnd) {
                // Nothing is left after a final delimiter, so the enumeration ends without an
                // empty segment.
                tokenStart = -1;
                // Interrupt
                data = null;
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

        start = (delimiterEnd < 0) ? data.length() : delimiterEnd;

        return this;
    }

    public final byte[] getToken() {
        if (tokenStart >= tokenEnd) {
            return null;
        } else {
            return data.substring(tokenStart, tokenEnd).getBytes();
        }
    }

    public final byte[] getDelimiter() {
        if (delimiterEnd < 0) {
            return null;
        } else {
            return data.substring(tokenEnd, delimiterEnd).getBytes();
        }
    }
}
