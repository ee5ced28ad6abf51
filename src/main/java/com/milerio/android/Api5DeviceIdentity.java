package com.milerio.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

@TargetApi(5)
public class Api5DeviceIdentity extends DeviceIdentity {

	private int screenSize;

	protected Api5DeviceIdentity(Context context, int sdkVersion) {
		super(context, sdkVersion);

		final int screenLayout = context.getResources().getConfiguration().screenLayout;

		// first screen size (largest first) whose bits are set in the layout
		final int[] sizes = { 4, 3, 2, 1 };

		this.screenSize = 0;
		// Sizes are tested from largest down, and a size matches only when all of its bits are
		// set. For example, a layout value of 2 fails 4 and 3 and matches 2; a value of 0 leaves
		// screenSize at 0.
		for (final int s : sizes) {
			if ((screenLayout & s) == s) {
				this.screenSize = s;
				break;
			}
		}
	}

	/**
	 * Reads the system property through reflection on android.os.SystemProperties.get(key,
	 * default). Any reflection or invocation failure returns null, and an unset property returns
	 * the "" default.
	 */
	private static String getRilSerialNumber() {
		String serialNumber = null;
		try {

			final Class<?> c = Class.forName("android.os.SystemProperties");
			final Method get = c.getMethod("get", String.class, String.class);
			serialNumber = (String) get.invoke(c, "ril.serialnumber", "");
		}
		catch (final Exception ignored) {

		}

		return serialNumber;
	}

	@SuppressLint("NewApi")
	@Override
	public final String getDeviceIdentifier(boolean prefixed) {

		String serial = null;

		// Below SDK 9 neither serial source is tried, so the base ANDROID_ID is always used.
		if (Build.VERSION.SDK_INT >= 9) {

			serial = getRilSerialNumber();
			if ((serial == null) || serial.isEmpty()) {

				serial = Build.SERIAL;
			}

			if ((serial != null) && !serial.isEmpty()) {

				if (prefixed) {

					serial = "SERIAL://" + serial;
				}

				return serial;
			}
		}

		return super.getDeviceIdentifier(prefixed);
	}
}
