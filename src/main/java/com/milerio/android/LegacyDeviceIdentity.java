/*
 * Passes the context and SDK version unchanged to DeviceIdentity and adds no behaviour of its own.
 */
package com.milerio.android;

import android.content.Context;

/**
 * Device identity below API 5: the base behaviour, ANDROID_ID without a prefix.
 */
final class LegacyDeviceIdentity extends DeviceIdentity {

	LegacyDeviceIdentity(Context context, int sdkVersion) {

		super(context, sdkVersion);
	}
}
