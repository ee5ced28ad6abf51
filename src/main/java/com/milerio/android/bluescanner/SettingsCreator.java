/*
 * Rebuilds ScanSettings from a Parcel for ScanSettings.CREATOR and makes typed ScanSettings
 * arrays.
 */
package com.milerio.android.bluescanner;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel in)
	{
		return new ScanSettings(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return new ScanSettings[size];
	}
}
