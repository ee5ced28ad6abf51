package com.milerio.commons.b;

/**
 * A cursor that can be positioned and updated.
 */
public interface UpdatableCursor extends Cursor2
{
    public void moveToFirst();
    public int getCount();
    /**
     * Moves to the given row, counted from 0.
     */
    public void seek(int position);
}
