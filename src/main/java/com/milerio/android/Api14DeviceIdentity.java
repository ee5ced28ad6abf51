/*
 * Device identity for API level 14 and above; the constructor only hands its arguments to the API
 * 11 variant.
 */
package com.milerio.android;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class Api14DeviceIdentity extends Api11DeviceIdentity {

	protected Api14DeviceIdentity(Context context, int sdkVersion) {

		super(context, sdkVersion);
	}
}
