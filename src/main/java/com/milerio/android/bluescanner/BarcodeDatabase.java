/*
 * Defines the SQLite table for scanned barcodes and owns the CachingHistory that reads and trims
 * it. onCreate builds TAB_BARCODE in one statement. When the device model is "sdk" it also adds
 * two sample rows. It then commits through an SQLiteConnection wrapper. Any failure is logged as
 * fatal and not rethrown. The constructor builds the history once, from this helper and the device
 * settings, and getHistory returns that same object.
 */
package com.milerio.android.bluescanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import com.milerio.android.sqlite.DatabaseHelper;
import com.milerio.android.sqlite.SQLiteConnection;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

public final class BarcodeDatabase extends DatabaseHelper
{
	// Logger
	private static Logger LOG = LoggerFactory.getLogger("BarcodeDatabase");

	// Database with history
	private CachingHistory history;

	/**
	 * Create database
	 * 
	 * @param context
	 *            Android Context
	 */
	public BarcodeDatabase(Context context, DeviceSettings settings)
	{
		super(context);

		// The history receives this helper. The settings supply the history size that
		// CachingHistory enforces when it trims rows.
		history = new CachingHistory(this, settings);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		try
		{
			SQLiteConnection con = new SQLiteConnection(db);

			// Create table
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE TAB_BARCODE(");
			// Primary key
			sb.append("_id                INTEGER PRIMARY KEY AUTOINCREMENT,");
			// Prefix, barcode and suffix
			sb.append("PREFIX             TEXT        NULL,");
			sb.append("BARCODE            TEXT    NOT NULL,");
			sb.append("SUFFIX             TEXT        NULL,");
			// Timestamp of scanning and sending
			sb.append("TIMESTAMP_SCAN     INTEGER NOT NULL,");
			sb.append("TIMESTAMP_SENT     INTEGER     NULL,");
			// Location (geographical)
			sb.append("LOCATION_LATITUDE  NUMERIC     NULL,");
			sb.append("LOCATION_LONGITUDE NUMERIC     NULL)");
			// Execute SQL
			boolean emulator = "sdk".equals(Build.MODEL);
			// The INSERTs below give their values by position, so they must follow the column
			// order: _id, PREFIX, BARCODE, SUFFIX, TIMESTAMP_SCAN, TIMESTAMP_SENT, LATITUDE,
			// LONGITUDE.
			con.execute(sb.toString());
			if (emulator)
			{
				long now = System.currentTimeMillis();
				// NULL for _id lets AUTOINCREMENT assign the key. This row sets TIMESTAMP_SENT to
				// the scan time, while the second row leaves it null.
				con.execute("INSERT INTO TAB_BARCODE " + "VALUES (" + "NULL," + "'',"
						+ "'www.vendor.example'," + "'',"
						+ now + ","
						+ now + "," + "NULL,"
						+ "NULL)");
				con.execute("INSERT INTO TAB_BARCODE " + "VALUES (" + "NULL," + "'',"
						+ "'www.google.com'," + "'',"
						+ now + "," + "NULL,"
						+ "NULL," + "NULL)");
			}
			con.commit();
		} catch (Exception e)
		{
			// No exception reaches the caller here; only the log records the failure.
			LOG.fatal("Error while creating database", e);
		}
	}

	/** Upgrade the database */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Return history
	 * 
	 * @return History
	 */
	public final CachingHistory getHistory()
	{
		return history;
	}
}
