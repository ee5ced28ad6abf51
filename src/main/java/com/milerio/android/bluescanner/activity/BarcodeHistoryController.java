package com.milerio.android.bluescanner.activity;

import com.milerio.zxing.client.android.barcode.BarcodeItem;

/**
 * History view controller interface
 * 
 * Can be used to add/update bar codes listed in the history view and to dispose the controller afterwards.
 */
public interface BarcodeHistoryController {

    /**
     * Releases the controller; it is not used afterwards
     */
    public abstract void dispose();

    /**
     * Adds/updates specified bar code inside history view
     * 
     * @param barcode
     *            Bar code to be added/updated
     */
    public abstract void addBarcode(BarcodeItem barcode);
    
    /**
     * Set the callback for the history view controller
     * 
     * @param c
     */
    public abstract void setListener( ScanCallback c );
}
