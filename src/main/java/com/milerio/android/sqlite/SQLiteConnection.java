package com.milerio.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milerio.commons.b.Cursor2;
import com.milerio.commons.b.Database;
import com.milerio.commons.b.RecordSet;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

/**
 * Connection to an Android SQLite database.
 */
public final class SQLiteConnection implements Database {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    /**
     * The Logger.
     */
    static Logger logger = LoggerFactory.getLogger("SQLiteConnection");

    /**
     * Utility method to log a query with/without bindings.
     * 
     * @param query
     *            The query to run.
     * @param bindArgs
     *            The binding arguments.
     * @return true if the statement has been logged.
     */
    static boolean logSql(String query, Object[] bindArgs) {
        // The result is also returned, so callers can tell whether anything was written.
        final boolean isLog = logger.isInfoEnabled();
        if (isLog) {
            final StringBuffer sql = new StringBuffer();
            sql.append(query);
            // Arguments follow the statement after " -- " and are separated by "|". For example,
            // "SELECT ?" with {5, "a"} logs "SELECT ? -- 5|a". A null array logs only the
            // statement.
            for (int i = 0; bindArgs != null && i < bindArgs.length; i++) {
                sql.append(i == 0 ? " -- " : "|");
                sql.append(bindArgs[i]);
            }
            logger.info(sql.toString());
        }
        return isLog;
    }

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    SQLiteDatabase database;

    // When true, the constructor opens a transaction on the database
    private boolean transactional = false;

    // ===========================================================================================
    // Implementation
    // ===========================================================================================

    /**
     * Constructs a new {@link SQLiteConnection} instance.
     * 
     * @param database
     *            The database handler.
     */
    public SQLiteConnection(SQLiteDatabase database) {
        this.database = database;

        // The flag is never set to true in this class, so no transaction is begun here.
        if (transactional) {
            this.database.beginTransaction();
        }
    }

    /**
     * Executes an update statement.
     * 
     * @param sql
     *            the SQL statement to be executed. Multiple statements separated by semicolons are not supported.
     * @return the number of deleted rows for a DELETE with a WHERE clause, 0 otherwise
     */
    @Override
    public final int executeUpdate(String sql) {

        SQLiteConnection.logSql(sql, null);

        // A DELETE with a WHERE clause goes through delete() so that the
        // number of affected rows can be returned
        if (sql.startsWith("DELETE FROM ")) {
            int posWhere = sql.indexOf(" WHERE ");
            // For "DELETE FROM t WHERE id=1", the table is "t" and the where clause is "id=1". The
            // rows are deleted through delete(), which returns their count.
            if (posWhere > 0) {
                String tablename = sql.substring("DELETE FROM ".length(), posWhere);
                String where = sql.substring(posWhere + " WHERE ".length());

                return database.delete(tablename, where, null);
            }
        }

        // Any other statement, including a DELETE without WHERE, runs through execSQL and always
        // reports 0 rows.
        database.execSQL(sql);
        return 0;
    }

    /**
     * Executes the supplied query.
     * 
     * @param sql
     *            the SQL query to be executed
     * @return the opened cursor, positioned before the first entry.
     */
    @Override
    public final Cursor2 openCursor(String sql) {
        SQLiteConnection.logSql(sql, null);

        // The cursor is owned by the returned ResultCursor, and the caller must close it.
        Cursor cursor = database.rawQuery(sql, null);
        return new ResultCursor(this, cursor, sql);
    }

    /**
     * Executes a statement, returned values are ignored.
     * 
     * <pre>
     * connection.execute("insert into test values(1, 'a');");
     * connection.execute("insert into test values(2, 'b');");
     * </pre>
     * 
     * @param sql
     *            the SQL statement to be executed.
     */
    @Override
    public final void execute(String sql) {
        SQLiteConnection.logSql(sql, null);
        database.execSQL(sql);
    }

    /**
     * Releases the database handle.
     */
    @Override
    public final void commit() {
        // Nothing is committed here; the handle is only dropped. Any later statement on this
        // connection dereferences null.
        database = null;
    }

    // ===========================================================================================
    // API
    // ===========================================================================================

    /**
     * Prepares a statement: INSERT statements are compiled, all others are run through execSQL().
     * 
     * @param query
     *            the SQL statement to be executed. Multiple statements separated by semicolons are not
     *            supported.
     * @param parameterCount
     *            the number of parameters to bind
     * @return the statement to bind and run.
     */
    @Override
    public final RecordSet compileStatement(String query, int parameterCount) {
        String cmd = null;
        // A query of six characters or fewer, or one with leading whitespace, never counts as an
        // INSERT.
        if (query.length() > 6) {
            cmd = query.substring(0, 6);
        }

        // Only INSERTs are compiled, because only they need a row id through executeInsert.
        if (cmd != null && cmd.equalsIgnoreCase("INSERT")) {
            return new CompiledStatement(this, query, parameterCount);
        } else {
            return new ExecStatement(this, query, parameterCount);
        }
    }
}
