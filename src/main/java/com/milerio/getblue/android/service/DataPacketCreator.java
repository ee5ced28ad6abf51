/*
 * Unparcels DataPacket objects for the Android framework through DataPacket's package-private
 * Parcel constructor, which reads the timestamp, valid flag and data in writeToParcel order;
 * newArray supplies typed arrays.
 */
package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DataPacketCreator implements Parcelable.Creator {

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel p) {
        return new DataPacket(p);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public final Object[] newArray(int size) {
        return new DataPacket[size];
    }
}
