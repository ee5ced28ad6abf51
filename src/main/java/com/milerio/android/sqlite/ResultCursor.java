/*
 * Adapts an Android database cursor to the updatable cursor interface with 1-based columns. The
 * getters shift each column number down by one, and the numeric getters return null for SQL NULL.
 * Row movement goes straight to the Android cursor. Creation and closing are logged through the
 * connection's logSql, which writes only when info logging is on. Positioning failures become
 * exceptions thrown through rethrow without a throws clause.
 */
package com.milerio.android.sqlite;

import android.database.Cursor;

import com.milerio.commons.b.UpdatableCursor;

/**
 * Cursor over the result of an Android SQLite query.
 */
public final class ResultCursor implements UpdatableCursor {

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    final SQLiteConnection connection;

    /**
     * Cleared by close, so repeated closes are skipped.
     */
    private Cursor cursor;

    // ===========================================================================================
    // Implementation
    // ===========================================================================================

    /**
     * Constructs a new {@link ResultCursor} instance.
     * 
     * @param connection
     *            The SQLite connection.
     * @param cursor
     *            The underlying descriptor.
     * @param logSql
     *            The SQL clause.
     */
    public ResultCursor(SQLiteConnection connection, Cursor cursor, String logSql) {
        this.connection = connection;
        this.cursor = cursor;
        // Null bindArgs means only the text is logged. The cursor's own string form lets the
        // create line be matched with the later close line.
        SQLiteConnection.logSql("Cursor created " + this.cursor + ": " + logSql, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean next() {
        // A fresh cursor sits before the first row, so the first call moves to row 0. It returns
        // false once past the last row.
        return cursor.moveToNext();
    }

    @Override
    public final void moveToFirst() {
        try {
            // moveToFirst returns false on an empty result, which is turned into an exception
            // here.
            if (!cursor.moveToFirst()) {
                throw new Exception("Error while moving to the first row");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void seek(int rowNum) {
        try {
            // rowNum uses Android's 0-based row positions, unlike the 1-based columns: seek(0) is
            // the first row, and a position outside the result throws.
            if (!cursor.moveToPosition(rowNum)) {
                throw new Exception("Error while moving to the row #" + rowNum);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Column numbers are 1-based
    @Override
    public final Number getDecimal(int column) {
        // getDecimal(1) reads Android column 0 and always returns a Double, even for integer
        // values.
        return cursor.isNull(column - 1) ? null : Double.valueOf(cursor.getDouble(column - 1));
    }

    @Override
    public final Number getNumber(int column) {
        // Reads the same way as getLong below but is typed as Number, boxing to a Long.
        return cursor.isNull(column - 1) ? null : Long.valueOf(cursor.getLong(column - 1));
    }

    @Override
    public final Long getLong(int column) {
        return cursor.isNull(column - 1) ? null : Long.valueOf(cursor.getLong(column - 1));
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public final String getString(int column) {
        // There is no isNull check here, so the result for SQL NULL is whatever the Android cursor
        // returns.
        return cursor.getString(column - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        if (cursor != null) {
            SQLiteConnection.logSql("Cursor closed " + this.cursor, null);
            // The cursor field is nulled after closing, so a second close neither logs nor closes
            // again.
            cursor.close();
            cursor = null;
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException, so a checked exception leaves as is, without
        // wrapping.
        throw (T) thrown;
    }
}
