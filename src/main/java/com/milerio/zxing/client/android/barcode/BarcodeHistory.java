/*
 * Adds no state to BarcodeDatabase: it passes the DatabaseSource up, and openRows hands ascending
 * to listAll and returns its enumeration, letting its ConversionException through.
 */
package com.milerio.zxing.client.android.barcode;

import com.milerio.commons.b.DatabaseSource;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.commons.c.ConversionException;

/**
 * The bar-code history: the TAB_BARCODE rows of a {@link BarcodeDatabase}.
 */
public class BarcodeHistory extends BarcodeDatabase {

    public BarcodeHistory(final DatabaseSource database) {
        super(database);
    }

    /**
     * Opens the rows, the same as {@link #listAll(boolean)}.
     */
    public final RowEnumeration openRows(final boolean ascending) throws ConversionException {
        return listAll(ascending);
    }

}
