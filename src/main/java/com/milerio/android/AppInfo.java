/*
 * Snapshot of application data: title, device identifier, version, license manager and the demo
 * and debug flags. The values are read once from TApplication when initialize builds the instance.
 * getInstance returns null until initialize has run, and each later initialize replaces the shared
 * instance.
 */
package com.milerio.android;

import com.milerio.android.license.LicenseInfo;
import com.milerio.android.util.LayoutIds;

public final class AppInfo {

	private static AppInfo instance = null;

	private String appTitle, deviceId, versionName;

	private int versionCode;

	private LicenseInfo licenseManager;

	private boolean demo, debuggable;

	private AppInfo(TApplication application) {

		appTitle = application.getAppName();
		// deviceId takes the issuer name, which TApplication derives from the device identity's
		// best identifier.
		deviceId = application.getIssuerName();

		versionName = application.getVersionName();
		versionCode = application.getVersionCode();

		licenseManager = application.getLicenseManager();

		demo = application.isDemo();
		// The debuggable flag comes from a boolean resource, not from the application info flags.
		debuggable = application.getResources().getBoolean(LayoutIds.LAYOUT_RESULT);
	}

	public static synchronized AppInfo initialize(TApplication application) {

		instance = new AppInfo(application);
		return instance;
	}

	public static synchronized AppInfo getInstance() {

		return instance;
	}

	public final String getAppTitle() {

		return appTitle;
	}
}
