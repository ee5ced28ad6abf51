/*
 * Device identity for API level 11 and above; the constructor only hands its arguments to the API
 * 5 variant.
 */
package com.milerio.android;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(11)
public class Api11DeviceIdentity extends Api5DeviceIdentity {

	protected Api11DeviceIdentity(Context context, int sdkVersion) {

		super(context, sdkVersion);
	}
}
