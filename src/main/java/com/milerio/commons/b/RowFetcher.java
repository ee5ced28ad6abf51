package com.milerio.commons.b;

/**
 * Callback to delegate fetching of one row of interest from a cursor to the call side.
 */
public interface RowFetcher
{
    /**
     * Fetches the values of the current row of the cursor.
     */
    public Object fetch(Cursor2 cursor);
}
