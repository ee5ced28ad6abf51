/*
 * Rebuilds DatasourceConfiguration objects from a Parcel for the Android parceling framework: it
 * creates a fresh instance with default values, then readFromParcel overwrites every field;
 * newArray supplies typed arrays of the requested size.
 */
package com.milerio.getblue.android.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DatasourceConfigurationCreator
	implements Parcelable.Creator
{
	
	DatasourceConfigurationCreator() {};
	/*
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	@Override
	public final Object createFromParcel(Parcel in) {
		DatasourceConfiguration cfg = new DatasourceConfiguration();
		cfg.readFromParcel(in);
		return cfg;
	}
	/*
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	@Override
	public final Object[] newArray(int size) {
		return new DatasourceConfiguration[size];
	}
	
};
