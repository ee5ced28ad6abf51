/*
 * Read-only view of one stored scan: id, text, scan time, optional sent time.
 */
package com.milerio.zxing.client.android.barcode;

public interface BarcodeItem {

    public long getBarcodeId();

    public String getText(boolean withoutDelimiters);

    public long getScanTime();

    public Long getSentTime();

}
