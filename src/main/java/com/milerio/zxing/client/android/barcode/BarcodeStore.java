/*
 * Contract for saving a scan with optional location and sent time, and later recording when it was
 * sent.
 */
package com.milerio.zxing.client.android.barcode;

import com.milerio.commons.c.ConversionException;

public interface BarcodeStore {

    public BarcodeItem insert(String prefix, String text, String suffix, long scanTime, GeoPoint point, Long sentTime)
            throws ConversionException;

    public boolean markSent(long barcodeId, long sentTime) throws ConversionException;

}
