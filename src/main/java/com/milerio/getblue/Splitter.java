package com.milerio.getblue;

import java.util.Enumeration;

/**
 * Splits a byte range into Segment elements; getPattern describes the delimiters as a regular
 * expression.
 */
public interface Splitter {

    /**
     * Returns the splitter pattern
     * 
     * @return the splitter pattern
     */
    String getPattern();

    /**
     * Returns an enumeration of Segment
     * 
     * @param buffer bytes to split
     * @param offset starting offset of buffer
     * @param length length of bytes in buffer
     * @return an enumeration of Segment
     */
    Enumeration split(byte[] buffer, int offset, int length);
}
