package com.milerio.commons.b;

import com.milerio.commons.c.ValueEnumeration;
import java.util.NoSuchElementException;

/**
 * Encapsulation of a cursor with rows in an enumeration. The enumeration
 * contains the elements returned by the given fetcher for each row.
 */
public final class RowEnumeration implements ValueEnumeration
{
    private Cursor2 cursor;

    private RowFetcher fetcher;

    /**
     * A row fetched by hasMoreElements but not yet returned; null means none is buffered, so a
     * fetcher returning null ends the enumeration.
     */
    private Object current;

    private Throwable error;

    public RowEnumeration(Cursor2 cursor, RowFetcher fetcher)
    {
        this.cursor = cursor;
        this.fetcher = fetcher;
        this.current = null;
    }

    /**
     * Returns the cursor this enumeration operates on.
     */
    public Cursor2 getCursor()
    {
        return this.cursor;
    }

    public Object fetchCurrent()
    {
        return this.fetcher.fetch(this.cursor);
    }

    /**
     * Tests if this enumeration contains more elements.
     * 
     * @see java.util.Enumeration#hasMoreElements()
     */
    @Override
    public boolean hasMoreElements()
    {
        try
        {
            // The cursor only advances when nothing is buffered, so repeated hasMoreElements calls
            // never skip a row.
            if (this.current == null && this.cursor.next())
                this.current = fetchCurrent();
        } catch (Throwable error)
        {
            // Reporting true leads the caller to nextElement, which throws with this error as
            // cause.
            this.error = error;
            return true;
        }
        return this.current != null;
    }

    /**
     * Returns the next element of this enumeration if this enumeration object
     * has at least one more element to provide.
     * 
     * @see java.util.Enumeration#nextElement()
     */
    @Override
    public Object nextElement()
    {
        // Once an error is stored, every later call throws.
        if (this.error != null || !hasMoreElements())
        {
            NoSuchElementException e = new NoSuchElementException(
                    "Error while acquiring current element");
            e.initCause(this.error);
            throw e;
        }
        Object value = this.current;
        this.current = null;
        return value;
    }

    /**
     * Closes the underlying cursor.
     */
    public void close()
    {
        try
        {
            this.cursor.close();
        } catch (Throwable error)
        {
            error.printStackTrace();
        }
    }
}
