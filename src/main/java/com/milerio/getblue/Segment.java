package com.milerio.getblue;

/**
 * One split element: a token and the delimiter after it, either of which may be null.
 */
public interface Segment {

    /**
     * Returns the token or null if there are no characters before delimiter
     * 
     * @return the token or null if there are no characters before delimiter
     */
    byte[] getToken();

    /**
     * Returns the delimiter or null if end of buffer
     * 
     * @return the delimiter or null if end of buffer
     */
    byte[] getDelimiter();
}
