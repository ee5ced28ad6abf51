/*
 * Latitude and longitude pair. BarcodeRecord implements it to expose a scan's stored location.
 */
package com.milerio.zxing.client.android.barcode;

public interface GeoPoint {

    public double getLongitude();

    public double getLatitude();

}
