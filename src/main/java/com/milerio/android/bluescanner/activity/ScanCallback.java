package com.milerio.android.bluescanner.activity;

import com.milerio.zxing.client.android.barcode.BarcodeItem;

/**
 * Listener interface for state and scan change notifications
 */
@SuppressWarnings("javadoc")
public interface ScanCallback {

    /**
     * Method called on scan or service state changes
     * 
     * @param state
     *            New scan service state
     * @param message
     *            Message providing some more details about current state
     */
    public abstract void onStateChanged(final ServiceState state, String message);

    /**
     * Method called on scanned bar codes
     * 
     * @param barcode
     *            Scanned bar code
     * @param message
     *            Message providing some more details about current action
     */
    public abstract void onBarcodeRead(final BarcodeItem barcode, String message);
    
    /**
     * Called with an error message alone; unlike the other callbacks it passes neither a state nor
     * a barcode.
     */
    public abstract void onError(String message);
}
