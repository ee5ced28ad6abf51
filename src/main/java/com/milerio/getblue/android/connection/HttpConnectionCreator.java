/*
 * Supplies HttpConnection.CREATOR, rebuilding instances from a Parcel by wrapping it in a
 * ParcelDataStream for the shared Datasource reader.
 */
package com.milerio.getblue.android.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.datastream.ParcelDataStream;
import com.milerio.getblue.android.service.Datasource;

final class HttpConnectionCreator implements Parcelable.Creator<HttpConnection> {

	@Override
	public HttpConnection createFromParcel(Parcel parcel) {
		return (HttpConnection) Datasource.readDatasource(new ParcelDataStream(parcel));
	}

	@Override
	public HttpConnection[] newArray(int size) {
		// Each slot of the new array starts null, as for any Java object array.
		return new HttpConnection[size];
	}
}
