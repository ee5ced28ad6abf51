package com.milerio.android.bluescanner.activity;

import com.milerio.zxing.client.android.barcode.BarcodeItem;

/**
 * History view controller interface
 * 
 * Can be used to refresh data in the history view and to add/update bar codes listed in the history view.
 */
public interface BarcodeHistoryController {

    /**
     * Reloads all data in history view
     */
    public abstract void refresh();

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
