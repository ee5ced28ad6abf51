/*
 * Holds one barcode row and serves as both the BarcodeItem and, through its coordinates, the
 * GeoPoint. The first constructor takes plain values and a GeoPoint and is used by
 * BarcodeDatabase.insert. The second takes Number columns read from a cursor and is used by fetch.
 * Fields are set only in the constructors. Sent time and coordinates stay nullable boxes, so "not
 * sent" and "no location" are kept.
 */
package com.milerio.zxing.client.android.barcode;

public final class BarcodeRecord implements BarcodeItem, GeoPoint {

    private long barcodeId;
    private String prefix;
    private String text;
    private String suffix;

    private long scanTime;

    /**
     * Null means not sent yet. deleteBefore only removes rows where this is set.
     */
    private Long sentTime;
    /**
     * Latitude and longitude are both null when no point was given.
     */
    private Double latitude;
    private Double longitude;

    // ------------------------------------------------------------------------------------------

    public BarcodeRecord(final long barcodeId, final String prefix, final String text, final String suffix,
            final long scanTime, final Long sentTime, final GeoPoint point) {
        this.barcodeId = barcodeId;
        this.prefix = prefix;
        this.text = text;
        this.suffix = suffix;
        this.scanTime = scanTime;
        this.sentTime = sentTime;
        this.latitude = point == null ? null : Double.valueOf(point.getLatitude());
        this.longitude = point == null ? null : Double.valueOf(point.getLongitude());
    }

    // ------------------------------------------------------------------------------------------

    public BarcodeRecord(final Number barcodeId, final String prefix, final String text, final String suffix,
            final Number scanTime, final Number sentTime, final Number latitude, final Number longitude) {
        // barcodeId and scanTime are unboxed with longValue, so these columns must not be null or
        // a NullPointerException is thrown.
        this.barcodeId = barcodeId.longValue();
        this.prefix = prefix;
        this.text = text;
        this.suffix = suffix;
        this.scanTime = scanTime.longValue();
        this.sentTime = sentTime == null ? null : Long.valueOf(sentTime.longValue());
        this.latitude = latitude == null ? null : Double.valueOf(latitude.doubleValue());
        this.longitude = longitude == null ? null : Double.valueOf(longitude.doubleValue());
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.BarcodeItem#getBarcodeId()
     */
    @Override
    public final long getBarcodeId() {
        return this.barcodeId;
    }

    // ------------------------------------------------------------------------------------------

    @Override
    public final String getText(final boolean withoutDelimiters) {
        // True returns the bare text. False wraps it in prefix and suffix, skipping either one
        // when null. For example, prefix "<", text "123" and suffix null give "<123".
        if (withoutDelimiters) {
            return this.text;
        } else {
            StringBuilder sb = new StringBuilder();
            if (this.prefix != null) {
                sb.append(this.prefix);
            }
            // A null text is appended as the four characters "null" by StringBuilder.
            sb.append(this.text);
            if (this.suffix != null) {
                sb.append(this.suffix);
            }
            return sb.toString();
        }
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.BarcodeItem#getScanTime()
     */
    @Override
    public final long getScanTime() {
        return this.scanTime;
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.BarcodeItem#getSentTime()
     */
    @Override
    public final Long getSentTime() {
        return this.sentTime;
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.GeoPoint#getLongitude()
     */
    @Override
    public final double getLongitude() {
        // Unboxes the stored Double, so calling this on a record saved without a point throws
        // NullPointerException. getLatitude does the same.
        return this.longitude;
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.zxing.client.android.barcode.GeoPoint#getLatitude()
     */
    @Override
    public final double getLatitude() {
        return this.latitude;
    }

    // ------------------------------------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // A null sent time prints as "null".
        return new StringBuilder().append("{barcode ").append(this.text).append(" (").append(this.barcodeId).append(") scanned at ")
                .append(this.scanTime).append(", sent at ").append(this.sentTime).append("}").toString();
    }

}
