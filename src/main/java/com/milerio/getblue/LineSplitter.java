/*
 * Produces LineEnumerators over the given bytes; getPattern reports their single '\n' or '\r'
 * delimiter rule as a regex.
 */
package com.milerio.getblue;

import java.util.Enumeration;

public final class LineSplitter implements Splitter {

    @Override
    public final Enumeration split(final byte[] buffer, final int offset, final int length) {
        return new LineEnumerator(this, buffer, offset, length);
    }

    @Override
    public final String getPattern() {
        return "(\\n|\\r)";
    }
}
