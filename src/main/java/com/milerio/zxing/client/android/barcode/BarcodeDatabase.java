/*
 * Stores scanned barcodes in the TAB_BARCODE table and turns its rows back into BarcodeRecord
 * objects. Each operation takes a Database from the source, runs one statement, and calls commit
 * in a finally block, so commit also runs when binding or execution throws. listAll gives the open
 * cursor to a RowEnumeration with this object as its RowFetcher, so fetch builds one record per
 * row. insert and markSent implement BarcodeStore, and the other methods clear or prune the table.
 */
package com.milerio.zxing.client.android.barcode;

import com.milerio.commons.b.Cursor2;
import com.milerio.commons.b.Database;
import com.milerio.commons.b.DatabaseSource;
import com.milerio.commons.b.RecordSet;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.commons.b.RowFetcher;
import com.milerio.commons.c.ConversionException;

public class BarcodeDatabase implements RowFetcher, BarcodeStore {

    /**
     * Asked for a Database on every call, not kept between calls.
     */
    private DatabaseSource database;

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.commons.b.RowFetcher#fetch(com.milerio.commons.b.Cursor2)
     */
    @Override
    public final Object fetch(final Cursor2 cursor) {
        // Columns are read by 1-based position in table order: id, prefix, text, suffix, scan
        // time, sent time, latitude, longitude. This is the same order insert binds them in. The
        // Number constructor keeps a null sent time or coordinate as null.
        return new BarcodeRecord(cursor.getNumber(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getNumber(5), cursor.getNumber(6), cursor.getDecimal(7), cursor.getDecimal(8));
    }

    // ------------------------------------------------------------------------------------------

    public BarcodeDatabase(final DatabaseSource database) {
        this.database = database;
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public BarcodeItem insert(final String prefix, final String text, final String suffix, final long scanTime,
            final GeoPoint point, final Long sentTime) throws ConversionException {
        BarcodeItem record = null;
        // Taken outside the try, so if getDatabase throws, commit is not called.
        Database db = this.database.getDatabase();
        try {
            // NULL for _id lets the database assign the id, which executeInsert reads back. The seven
            // placeholders follow the remaining column order.
            RecordSet rs = db.compileStatement("INSERT INTO TAB_BARCODE VALUES(NULL,?,?,?,?,?,?,?)", 7); //$NON-NLS-1$
            rs.bindString(1, prefix);
            rs.bindString(2, text);
            rs.bindString(3, suffix);
            rs.bindLong(4, Long.valueOf(scanTime));
            // sentTime may be null, which leaves the row marked as not yet sent.
            rs.bindLong(5, sentTime);
            // Without a point, latitude and longitude are both bound as null.
            rs.bindDouble(6, point == null ? null : Double.valueOf(point.getLatitude()));
            rs.bindDouble(7, point == null ? null : Double.valueOf(point.getLongitude()));
            // The record is built from the arguments plus the id returned by executeInsert.
            // Nothing is read back from the row.
            record = new BarcodeRecord(rs.executeInsert(), prefix, text, suffix, scanTime, sentTime, point);
        } finally {
            db.commit();
        }
        return record;
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.BarcodeStore#markSent(long, long)
     */
    @Override
    public final boolean markSent(final long barcodeId, final long sentTime) throws ConversionException {
        Database db = this.database.getDatabase();
        try {
            RecordSet rs = db.compileStatement("UPDATE TAB_BARCODE SET TIMESTAMP_SENT=? WHERE _id=?", 2); //$NON-NLS-1$
            rs.bindLong(1, Long.valueOf(sentTime));
            rs.bindLong(2, Long.valueOf(barcodeId));
            rs.executeUpdate();
        } finally {
            db.commit();
        }
        // The result of the update is not evaluated
        return false;
    }

    // ------------------------------------------------------------------------------------------

    public RowEnumeration listAll(final boolean ascending) throws ConversionException {
        RowEnumeration iter = null;
        Database db = this.database.getDatabase();
        try {
            // Only the sort direction is concatenated, and it is one of two fixed literals chosen
            // by the flag.
            Cursor2 cursor = db.openCursor("SELECT * FROM TAB_BARCODE ORDER BY _id " + (ascending ? "ASC" : "DESC")); //$NON-NLS-1$ //$NON-NLS-2$
            // The cursor stays open inside the enumeration. Commit runs before the caller reads
            // any rows.
            iter = new RowEnumeration(cursor, this);
        } finally {
            db.commit();
        }
        return iter;
    }

    // ------------------------------------------------------------------------------------------

    public final void clearAll() {
        Database db = this.database.getDatabase();
        try {
            // Removes every row, whether or not it was sent.
            db.executeUpdate("DELETE FROM TAB_BARCODE"); //$NON-NLS-1$
        } finally {
            db.commit();
        }
    }

    // ------------------------------------------------------------------------------------------

    public final void deleteById(final long barcodeId) throws ConversionException {
        Database db = this.database.getDatabase();
        try {
            RecordSet rs = db.compileStatement("DELETE FROM TAB_BARCODE WHERE _id=?", 1); //$NON-NLS-1$ 
            rs.bindLong(1, Long.valueOf(barcodeId));
            rs.execute();
        } finally {
            db.commit();
        }
    }

    /**
     * Deletes sent rows whose id is at most barcodeId minus age. For example, barcodeId 50 and age
     * 10 delete sent rows with ids up to 40 and keep every unsent row. Age counts ids, not time.
     */
    public final void deleteBefore(final long barcodeId, final int age) throws ConversionException {
        Database db = this.database.getDatabase();
        try {
            String sql = new StringBuilder().append("DELETE FROM TAB_BARCODE WHERE _id<=?") //$NON-NLS-1$
                    .append(" AND TIMESTAMP_SENT IS NOT NULL") //$NON-NLS-1$
                    .toString();
            RecordSet rs = db.compileStatement(sql, 1);
            rs.bindLong(1, Long.valueOf(barcodeId - age));
            rs.execute();
        } finally {
            db.commit();
        }
    }

}
