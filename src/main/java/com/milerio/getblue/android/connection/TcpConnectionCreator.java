/*
 * Supplies TcpConnection.CREATOR, rebuilding instances from a Parcel by wrapping it in a
 * ParcelDataStream for the shared Datasource reader.
 */
package com.milerio.getblue.android.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.datastream.ParcelDataStream;
import com.milerio.getblue.android.service.Datasource;

final class TcpConnectionCreator implements Parcelable.Creator<TcpConnection> {

	@Override
	public TcpConnection createFromParcel(Parcel parcel) {
		// The cast throws ClassCastException if the parcel yields another Datasource subtype.
		return (TcpConnection) Datasource.readDatasource(new ParcelDataStream(parcel));
	}

	@Override
	public TcpConnection[] newArray(int size) {
		return new TcpConnection[size];
	}
}
