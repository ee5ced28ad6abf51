/*
 * Unparcels Datasource objects by wrapping the Parcel in a ParcelDataStream and delegating to
 * Datasource.readDatasource, which reads the version, class name and common fields and then lets
 * the subclass read its own.
 */
package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.datastream.ParcelDataStream;

/**
 * Unpacking of a parceable input.
 * 
 *
 */
final class DatasourceCreator implements Parcelable.Creator {

    DatasourceCreator() {
    }

	/*
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public final Object createFromParcel(Parcel in) {
        ParcelDataStream  ds = new ParcelDataStream(in);

        // Yields null rather than throwing when the class or version cannot be read, because
        // readDatasource logs the failure and swallows it.
        return Datasource.readDatasource(ds);
    }

    /*
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public final Object[] newArray(int size) {
        return new Datasource[size];
    }

}
