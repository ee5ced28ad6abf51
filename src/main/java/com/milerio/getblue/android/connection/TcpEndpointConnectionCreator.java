/*
 * Supplies TcpEndpointConnection.CREATOR, rebuilding instances from a Parcel by wrapping it in a
 * ParcelDataStream for the shared Datasource reader.
 */
package com.milerio.getblue.android.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.datastream.ParcelDataStream;
import com.milerio.getblue.android.service.Datasource;

final class TcpEndpointConnectionCreator implements Parcelable.Creator<TcpEndpointConnection> {

	@Override
	public TcpEndpointConnection createFromParcel(Parcel parcel) {
		// The cast throws ClassCastException when the parcel yields any other Datasource subtype.
		return (TcpEndpointConnection) Datasource.readDatasource(new ParcelDataStream(parcel));
	}

	@Override
	public TcpEndpointConnection[] newArray(int size) {
		// Slots start null, as for any new Java object array.
		return new TcpEndpointConnection[size];
	}
}
