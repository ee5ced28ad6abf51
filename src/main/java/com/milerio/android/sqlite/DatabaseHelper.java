package com.milerio.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milerio.commons.b.Database;
import com.milerio.commons.b.DatabaseSource;

/**
 * A helper class to manage database creation and version management.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper implements DatabaseSource {

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    private SQLiteDatabase database;

    // ===========================================================================================
    // Implementation
    // ===========================================================================================

    /**
     * Constructs a new {@link DatabaseHelper} instance.
     * 
     * @param context
     *            The context.
     */
    public DatabaseHelper(Context context) {
        // Every helper built through this constructor uses the same file name, "database.db".
        this(context, "database.db");
    }

    /**
     * Constructs a new {@link DatabaseHelper} instance.
     * 
     * @param context
     *            The context.
     * @param databaseName
     *            The filename for sqlite db.
     */
    private DatabaseHelper(Context context, String databaseName) {
        // No cursor factory is given, and the schema version is fixed at 1.
        super(context, databaseName, null, 1);

        // The writable database is opened during construction. On first creation this runs the
        // subclass onCreate before the subclass constructor body has run.
        database = super.getWritableDatabase();
    }

    // ===========================================================================================
    // DatabaseSource implementation
    // ===========================================================================================

    /**
     * Returns the database.
     * 
     * @return The database handle.
     */
    @Override
    public final Database getDatabase() {
        // Each call returns a new connection, but all of them share the single handle opened in
        // the constructor.
        return new SQLiteConnection(this.database);
    }
}
