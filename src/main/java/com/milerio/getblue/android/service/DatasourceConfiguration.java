/*
 * Holds the reader settings (retry timeout and count, data timeout, packet size, separator,
 * whether to include it, and a bidirectional flag) and carries them across processes as a
 * Parcelable. Each setter stores a value only when it differs from the current one, then stamps
 * lastModified with the current time and returns true, so callers can tell whether anything
 * changed. writeToParcel and readFromParcel use the same fixed field order, and
 * DatasourceConfigurationCreator builds instances by calling the no-argument constructor and then
 * readFromParcel.
 */
package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.getblue.ReaderConfig;

public final class DatasourceConfiguration implements Parcelable, ReaderConfig {

    public DatasourceConfiguration() {
        super();
    }

    /**
     * The initial values below stay in effect until a setter or readFromParcel replaces them; a
     * fresh instance reports 1000 here and 10 retry attempts.
     */
    private long retriesTimeout = 1000;

    @Override
    public final long getRetriesTimeout() {
        return this.retriesTimeout;
    }

    public final boolean setRetriesTimeout(long retriesTimeout) {
        // Returns false without touching lastModified when the value is unchanged; for example,
        // setRetriesTimeout(1000) on a fresh instance returns false.
        if (this.retriesTimeout == retriesTimeout)
            return false;
        this.retriesTimeout = retriesTimeout;
        this.lastModified = System.currentTimeMillis();
        return true;
    }

    private int retriesAttempts = 10;

    @Override
    public final int getRetriesAttempts() {
        return this.retriesAttempts;
    }

    public final boolean setRetriesAttempts(int retriesAttempts) {
        if (this.retriesAttempts == retriesAttempts)
            return false;
        this.retriesAttempts = retriesAttempts;
        this.lastModified = System.currentTimeMillis();
        return true;
    }

    private long dataTimeout = 200;

    @Override
    public final long getDataTimeout() {
        return this.dataTimeout;
    }

    public final boolean setDataTimeout(long dataTimeout) {
        if (this.dataTimeout == dataTimeout)
            return false;
        this.dataTimeout = dataTimeout;
        this.lastModified = System.currentTimeMillis();
        return true;
    }

    private int dataPacketSize = 100;

    @Override
    public final int getDataPacketSize() {
        return this.dataPacketSize;
    }

    public final boolean setDataPacketSize(int dataPacketSize) {
        if (this.dataPacketSize == dataPacketSize)
            return false;
        this.dataPacketSize = dataPacketSize;
        this.lastModified = System.currentTimeMillis();
        return true;
    }

    private String dataSeparator = "";

    @Override
    public final String getDataSeparator() {
        return this.dataSeparator;
    }

    public final boolean setDataSeparator(String v) {
        // Null-aware comparison: null to null counts as unchanged, while text to null or null to
        // text stores the new value and updates lastModified.
        if (this.dataSeparator == null ? v != null : !this.dataSeparator
                .equals(v)) {
            this.dataSeparator = v;
            this.lastModified = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    private boolean includeSeparator = false;

    @Override
    public final boolean isIncludeSeparator() {
        return this.includeSeparator;
    }

    public final boolean setIncludeSeparator(boolean includeSeparator) {
        if (this.includeSeparator == includeSeparator)
            return false;
        this.includeSeparator = includeSeparator;
        this.lastModified = System.currentTimeMillis();
        return true;
    }

    /**
     * There is no setter for this flag; it only changes through readFromParcel.
     */
    private boolean bidirectional = false;

    /**
     * Wall-clock milliseconds of the latest effective setter call, 0 until one happens; it is
     * parceled too, so a received copy keeps the sender's stamp.
     */
    private long lastModified = 0;

    /*
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /*
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The field order here must match readFromParcel exactly, because a Parcel carries no
        // field names; booleans travel as the ints 1 or 0.
        out.writeLong(this.retriesTimeout);
        out.writeInt(this.retriesAttempts);
        out.writeLong(this.dataTimeout);
        out.writeInt(this.dataPacketSize);
        out.writeString(this.dataSeparator);
        out.writeInt(this.includeSeparator ? 1 : 0);
        out.writeInt(bidirectional ? 1 : 0);
        out.writeLong(this.lastModified);
    }

    /**
     * Creator
     */
    public final static Parcelable.Creator CREATOR = new DatasourceConfigurationCreator();

    /**
     * Setup from parcel
     * 
     * @param in
     */
    public final void readFromParcel(Parcel in) {
        // Reads fields in writeToParcel order; a boolean is true only for an int of exactly 1.
        this.retriesTimeout = in.readLong();
        this.retriesAttempts = in.readInt();
        this.dataTimeout = in.readLong();
        this.dataPacketSize = in.readInt();
        this.dataSeparator = in.readString();
        this.includeSeparator = (in.readInt() == 1);
        this.bidirectional = (in.readInt() == 1);
        this.lastModified = in.readLong();
    }

    public final boolean isBidirectional() {
        return bidirectional;
    }

    @Override
    public final String toString() {
        // Produces one log line such as
        // DatasourceConfiguration{retriesTimeout=1000|retriesAttempts=10|...|lastModified=0}.
        StringBuffer sb = new StringBuffer();
        sb.append("DatasourceConfiguration");
        sb.append("{retriesTimeout=" + this.retriesTimeout);
        sb.append("|retriesAttempts=" + this.retriesAttempts);
        sb.append("|dataTimeout=" + this.dataTimeout);
        sb.append("|dataPacketSize=" + this.dataPacketSize);
        sb.append("|dataSeparator=" + this.dataSeparator);
        sb.append("|includeSeparator=" + this.includeSeparator);
        sb.append("|bidirectional=" + this.bidirectional);
        sb.append("|lastModified=" + this.lastModified);
        sb.append('}');
        return sb.toString();
    }
}
