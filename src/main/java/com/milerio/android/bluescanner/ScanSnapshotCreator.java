/*
 * Rebuilds ScanSnapshot objects from a Parcel for ScanSnapshot.CREATOR and makes typed arrays of
 * them.
 */
package com.milerio.android.bluescanner;

import android.os.Parcel;
import android.os.Parcelable;

final class ScanSnapshotCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel in)
	{
		return new ScanSnapshot(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new ScanSnapshot[size];
	}
}
