package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.getblue.util.HexOutputStream;

/**
 * {@link DataPacket} is the basic class for packets send by data sources.
 * Contains a byte sequence and the time stamp when this object was created.
 */
public final class DataPacket implements Parcelable {

    private byte[] data;

    private long timestamp;

    private boolean valid = false;

    /** Copies length bytes of fromData, starting at offset. */
    public DataPacket(byte[] fromData, int offset, int length) {
        // Copies fromData[offset..offset+length-1]; e.g. offset 2 and length 3 take indices 2, 3
        // and 4. A range past the end of fromData throws.
        this.data = new byte[length];
        for (int i = 0; i < length; i++) {
            this.data[i] = fromData[offset + i];
        }
        this.timestamp = System.currentTimeMillis();
    }
    
    /** The packet data. */
    public final byte[] getData() {
        // Returns the internal array itself, so writes by the caller change this packet.
        return data;
    }
    
    /** The time when the packet was created. */
    public final long getTimestamp() {
        return timestamp;
    }
    
    /** Returns the content as java text. */
    public final String getText() {
        // Decodes with the platform default charset.
        return new String(data);
    }
    
    /** Returns the content as hex string. */
    public final String toHexString() {
        return HexOutputStream.toHex(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below.
        dest.writeLong(timestamp);
        dest.writeInt(valid ? 1 : 0);
        dest.writeByteArray(data);
    }

    public static final Creator CREATOR = new DataPacketCreator();

    DataPacket(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.valid = (parcel.readInt() == 1);
        this.data = parcel.createByteArray();
    }
}
