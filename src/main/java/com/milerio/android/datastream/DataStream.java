/*
 * Sequential stream of typed values, implemented over a JSON array and an Android Parcel, each
 * reading back by position.
 */
package com.milerio.android.datastream;

public interface DataStream {
	
	public abstract void writeInt(int value);

	public abstract void writeLong(long value);

	public abstract void writeString(String stringValue);

	public abstract void writeBoolean(boolean value);

	public abstract int readInt();

	public abstract long readLong();

	public abstract String readString();

	public abstract boolean readBoolean();

}
