package com.milerio.commons.b;

/**
 * A database source is a conceptual connectable source passed
 * to various slave objects.
 */
public interface DatabaseSource
{
    /**
     * Retrieves a database connection on demand.
     * @return a database session wrapper instance.
     */
    public Database getDatabase();
}
