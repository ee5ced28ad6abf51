/*
 * Picks the DeviceIdentity subclass that matches the running SDK level. The level is read once, in
 * the static initializer, by reflecting on Build.VERSION.SDK_INT, with CUPCAKE (3) as the default.
 */
package com.milerio.android;

import android.content.Context;
import android.os.Build;

public final class DeviceIdentityFactory {

	public static final int sdkInt;

	static {

		int sdkVersion = Build.VERSION_CODES.CUPCAKE; // 3;

		try {

			// If the field is missing, the NoSuchFieldException is silently ignored and the level
			// stays 3; any other failure is logged and also keeps 3.
			sdkVersion = Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
		}
		catch (final NoSuchFieldException e) {

		}
		catch (final Throwable e) {

			TApplication.logError("Error while detecting the android SDK", e);
		}

		sdkInt = sdkVersion;
	}

	public static DeviceIdentity create(Context context) {

		// Thresholds are checked in ascending order. For example, sdkInt 19 passes ECLAIR,
		// HONEYCOMB and ICE_CREAM_SANDWICH but is below LOLLIPOP, so Api14DeviceIdentity is
		// created.
		return sdkInt < Build.VERSION_CODES.ECLAIR ? new LegacyDeviceIdentity(context,
			sdkInt) : sdkInt < Build.VERSION_CODES.HONEYCOMB ? new Api5DeviceIdentity(
				context, sdkInt) : sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH
					? new Api11DeviceIdentity(context, sdkInt)
					: sdkInt < Build.VERSION_CODES.LOLLIPOP
						? new Api14DeviceIdentity(context, sdkInt)
						: new Api21DeviceIdentity(context, sdkInt);
	}
}
