package com.milerio.commons.b;

/**
 * A cursor that can be positioned and updated.
 */
public interface UpdatableCursor extends Cursor2
{
    public void beginUpdate();
    public int getPosition();
    /**
     * Moves to a position as reported by getPosition.
     */
    public void seek(int position);
}
