package com.milerio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public abstract class DeviceIdentity {

	private int sdkVersion;

	private String androidId;

	protected Context context;

	protected DeviceIdentity(Context context, int sdkVersion) {

		this.sdkVersion = sdkVersion;

		this.context = context;

		this.androidId = Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID is replaced by a fixed text, so getAndroidId never returns null.
		if (androidId == null) {

			// when running in emulator
			this.androidId = "Android Emulator";
		}
	}

	public final int getSdkVersion() {

		return sdkVersion;
	}

	public final String getAndroidId() {

		return androidId;
	}

	public String getDeviceIdentifier(boolean prefixed) {

		return androidId;
	}

	public final String getImei() {

		String imei = null;

		// Without READ_PHONE_STATE the telephony service is never queried and null is returned.
		if (hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {

			final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();

			if ((imei != null) && !imei.isEmpty()) {

				imei = "IMEI://" + imei;
			}
		}
		return imei;
	}

	public final String getBestIdentifier() {

		final String imei = getImei();
		// Both null and empty IMEI results fall through to the prefixed device identifier.
		return (imei == null) || imei.isEmpty() ? getDeviceIdentifier(true) : imei;
	}

	public final boolean hasPermission(String permission) {

		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
