/*
 * Adapts an Android Parcel to the stream interface, delegating each call to the parcel's own
 * sequential read and write position.
 */
package com.milerio.android.datastream;

import android.os.Parcel;

public final class ParcelDataStream implements DataStream {

	private Parcel parcel;
	
	public ParcelDataStream(Parcel parcel) {
		this.parcel = parcel;
	}

	@Override
	public final int readInt() {
		return this.parcel.readInt();
	}

	@Override
	public final long readLong() {
		return this.parcel.readLong();
	}

	@Override
	public final String readString() {
		return this.parcel.readString();
	}

	@Override
	public final boolean readBoolean() {
		// Booleans are stored as an int, 1 for true and 0 for false; any other stored int reads
		// back as false.
		return this.parcel.readInt() == 1;
	}

	@Override
	public final void writeInt(int value) {
		this.parcel.writeInt(value);
	}

	@Override
	public final void writeLong(long value) {
		this.parcel.writeLong(value);
	}

	@Override
	public final void writeString(String stringValue) {
		this.parcel.writeString(stringValue);
	}

	@Override
	public final void writeBoolean(boolean value) {
		this.parcel.writeInt(value ? 1 : 0);
	}


}
