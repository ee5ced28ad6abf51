/*
 * Final, public device identity for API level 21 and above; it inherits all identifier logic from
 * the API 14 chain.
 */
package com.milerio.android;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(21)
public final class Api21DeviceIdentity extends Api14DeviceIdentity {

	public Api21DeviceIdentity(Context context, int sdkVersion) {
		super(context, sdkVersion);
	}
}
