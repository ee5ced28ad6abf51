/*
 * Wraps an Android compiled SQLite statement as a record set used for inserts. The constructor
 * compiles the query on the connection's database. Each bind method converts its value to a fixed
 * SQL type code and binds it, or binds NULL. executeInsert logs the SQL with its bound values and
 * returns the new row id. Bound values are copied to a side array only when the connection's
 * logger had info enabled at construction. Updates are rejected, and every error, checked or not,
 * leaves through rethrow without a throws clause.
 */
package com.milerio.android.sqlite;

import android.database.sqlite.SQLiteStatement;

import com.milerio.commons.c.ValueConverter;
import com.milerio.commons.b.RecordSet;

/**
 * The {@link CompiledStatement} used to translate a {@link RecordSet} processing using
 * {@link SQLiteStatement}.
 */
public final class CompiledStatement implements RecordSet {

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    final SQLiteConnection connection;

    /**
     * Set only when info logging was on at construction, otherwise null; it is used only for the
     * log line.
     */
    private String sql;

    /**
     * Sized by parameterCount when logging is on, otherwise null. Column c's latest value sits at
     * index c-1.
     */
    private Object[] bindArgs;

    /**
     * Compiled once and reused; binding a column again replaces its earlier value before the next
     * insert.
     */
    private SQLiteStatement statement;

    // ===========================================================================================
    // Implementation
    // ===========================================================================================

    /**
     * Constructs a new {@link CompiledStatement} instance.
     * 
     * @param connection
     *            The SQLite connection used to run the query.
     * @param query
     *            The query to run.
     * @param parameterCount
     *            the number of parameters to bind
     */
    public CompiledStatement(SQLiteConnection connection, String query, int parameterCount) {
        this.connection = connection;
        if (SQLiteConnection.logger.isInfoEnabled()) {
            this.sql = query;
            this.bindArgs = new Object[parameterCount];
        }
        // Compilation happens in the constructor, so a bad query fails here rather than at
        // execution.
        statement = connection.database.compileStatement(query);
    }

    /**
     * Type codes: 1 string, 2 long, 3 double, 4 to 6 date/time, 7 boolean, 8 binary. Each case
     * converts the value and binds SQL NULL when there is nothing to bind.
     */
    private void bindTyped(int column, int type, Object value) {
        try {
            // Keep the bound values for logging
            if (bindArgs != null) {
                // Columns are 1-based, as in SQLiteStatement, so column 1 fills index 0. A column
                // above parameterCount throws, and the exception is passed on by the catch below.
                bindArgs[column - 1] = value;
            }

            switch (type) {

                case 7: // boolean
                    Boolean flag = ValueConverter.toBoolean(value);
                    if (value == null) {
                        statement.bindNull(column);
                    } else {
                        // SQLite has no boolean type, so true is stored as integer 1 and false as
                        // 0.
                        statement.bindLong(column, flag ? 1 : 0);
                    }
                    break;

                case 2: // long
                    Long l = ValueConverter.toLong(value);
                    if (l == null) {
                        statement.bindNull(column);
                    } else {
                        statement.bindLong(column, l.longValue());
                    }
                    break;

                case 3: // double
                    Double d = ValueConverter.toDouble(value);
                    if (d == null) {
                        statement.bindNull(column);
                    } else {
                        statement.bindDouble(column, d.doubleValue());
                    }
                    break;

                case 4: // date and time values
                case 5:
                case 6:
                    Long dv = ValueConverter.toDate(value);
                    if (dv == null) {
                        statement.bindNull(column);
                    } else {
                        // Date and time values are stored as the long that ValueConverter.toDate
                        // produces, in an INTEGER binding.
                        statement.bindLong(column, dv.longValue());
                    }
                    break;

                case 1: // string
                    // Any non-null object becomes text by string concatenation, for example
                    // Integer 42 binds "42"; no converter is involved.
                    String s = value == null ? null : value + "";
                    if (s == null) {
                        statement.bindNull(column);
                    } else {
                        statement.bindString(column, s);
                    }
                    break;

                case 8: // binary
                    byte[] b = ValueConverter.toBytes(value);
                    if (value == null) {
                        statement.bindNull(column);
                    } else {
                        statement.bindBlob(column, b);
                    }
                    break;

                default:
                    // An unknown code raises a checked Exception, which the catch below passes on
                    // unchanged.
                    throw new Exception("Unsupported type " + type);
            }

        } catch (Throwable t) {
            // The throw keyword satisfies the compiler. rethrow itself throws the original
            // Throwable, so nothing is wrapped.
            throw rethrow(t);
        }
    }

    @Override
    public final void bindString(int column, Object value) {
        bindTyped(column, 1, value);
    }

    @Override
    public final void bindDouble(int column, Object value) {
        bindTyped(column, 3, value);
    }

    @Override
    public final void bindLong(int column, Object value) {
        bindTyped(column, 2, value);
    }

    @Override
    public final void execute() {
        // execute() runs the insert through executeInsert() and discards the row
        // id.
        executeInsert();
    }

    @Override
    public final int executeUpdate() {
        try {
            // A compiled statement is used only for INSERT, so executeUpdate() always throws.
            throw new Exception("No delete/update statement");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final long executeInsert() {
        // Logs only when info is enabled, as "<sql> -- 1|a" for the bound values 1 and "a".
        SQLiteConnection.logSql(sql, bindArgs);
        // Returns the row id of the inserted row; Android reports -1 when the insert fails.
        return statement.executeInsert();
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException. The erased cast lets a checked
        // Throwable escape without being declared.
        throw (T) thrown;
    }
}
