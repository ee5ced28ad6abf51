package com.milerio.android.bluescanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ScanSettings through its Parcel constructor; serves as ScanSettings.CREATOR.
 */
final class SettingsCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel in)
	{
		final ScanSettings settings = new ScanSettings(in);
		return settings;
	}

	@Override
	public Object[] newArray(int size)
	{
		return new ScanSettings[size];
	}
}
