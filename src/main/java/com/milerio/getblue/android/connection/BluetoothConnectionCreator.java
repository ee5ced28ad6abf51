/*
 * Supplies BluetoothConnection.CREATOR, rebuilding instances from a Parcel by wrapping it in a
 * ParcelDataStream for the shared Datasource reader.
 */
package com.milerio.getblue.android.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.datastream.ParcelDataStream;
import com.milerio.getblue.android.service.Datasource;

final class BluetoothConnectionCreator implements Parcelable.Creator<BluetoothConnection> {

	@Override
	public BluetoothConnection createFromParcel(Parcel parcel) {
		// The cast throws ClassCastException if the parcel yields a different Datasource subtype.
		return (BluetoothConnection) Datasource.readDatasource(new ParcelDataStream(parcel));
	}

	@Override
	public BluetoothConnection[] newArray(int size) {
		return new BluetoothConnection[size];
	}
}
