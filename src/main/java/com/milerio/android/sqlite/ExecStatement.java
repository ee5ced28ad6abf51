package com.milerio.android.sqlite;

import com.milerio.commons.c.ConversionException;
import com.milerio.commons.c.ValueConverter;
import com.milerio.commons.b.RecordSet;

/**
 * The {@link ExecStatement} used to translate a {@link RecordSet} processing using execSQL() operation.
 */
public final class ExecStatement implements RecordSet {

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    final SQLiteConnection connection;

    private String sql;

    private Object[] bindArgs;

    // ===========================================================================================
    // Implementation
    // ===========================================================================================

    /**
     * Constructs a new {@link ExecStatement} instance.
     * 
     * @param connection
     *            The SQLite connection used to run the query.
     * @param query
     *            The query to run.
     * @param parameterCount
     *            the number of parameters to bind
     */
    public ExecStatement(SQLiteConnection connection, String query, int parameterCount) {
        this.connection = connection;
        this.sql = query;
        // With zero or negative parameterCount, no array is kept; any bind call then
        // fails, and the statement runs without arguments.
        this.bindArgs = parameterCount <= 0 ? null : new Object[parameterCount];
    }

    @Override
    public final void execute() {
        // execute() runs the statement by delegating to executeUpdate().
        executeUpdate();
    }

    @Override
    public final void bindString(int column, Object value) {
        // Columns are 1-based, so column 1 fills index 0. The value is stored as given, with no
        // conversion.
        bindArgs[column - 1] = value;
    }

    @Override
    public final void bindDouble(int column, Object value) throws ConversionException {
        bindArgs[column - 1] = ValueConverter.toDouble(value);
    }

    @Override
    public final void bindLong(int column, Object value) throws ConversionException {
        bindArgs[column - 1] = ValueConverter.toLong(value);
    }

    @Override
    public final long executeInsert() {
        try {
            // An exec statement has no row id, so this always throws.
            throw new Exception("No insert statement!");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int executeUpdate() {
        if (bindArgs == null) {
            SQLiteConnection.logSql(sql, null);
            // Statements without bind arguments use the single-argument execSQL.
            connection.database.execSQL(sql);
        } else {
            SQLiteConnection.logSql(sql, bindArgs);
            connection.database.execSQL(sql, bindArgs);
        }
        // execSQL gives no affected-row count, so 0 is always returned.
        return 0;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
