/*
 * Application base that sets up logging, licensing, app info and preferences at start. It also
 * answers the CertificateInfo queries with device identity values. onCreate must create the
 * license manager before AppInfo.initialize, because that constructor reads it back through
 * getLicenseManager. Device identity, version data, the debuggable flag and billing support are
 * resolved lazily on first use and then cached.
 */
package com.milerio.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.milerio.android.activity.GooglePlayBillingLicense;
import com.milerio.android.activity.TaskResult;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.android.preference.SettingsFileStore;
import com.milerio.android.util.IdResources2;
import com.milerio.android.util.ResString;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.commons.a.CertificateInfo;
import com.milerio.license2.MoasLicenseValidator;

import java.security.cert.X509Certificate;
import java.util.Locale;

public class TApplication extends Application implements CertificateInfo {

	public static final String[] testProductIds = {
			"android.test.purchased",
			"android.test.refunded",
			"android.test.canceled",
			"android.test.item_unavailable"
	};

	private static Logger logger = LoggerFactory.getLogger("TEC-IT");

	private static Boolean debuggable = null;

	private DeviceIdentity deviceIdentity = null;

	private String versionName = null;

	private int versionCode;

	protected Boolean billingSupported = null;

	private LicenseInfo licenseManager = null;

	private ConvertingPreferences preferenceStore = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// level 0 for debuggable builds, level 3 otherwise
		logger.setLevel(isDebuggable() ? (short) 0 : (short) 3);

		// Must stay before AppInfo.initialize, which copies getLicenseManager() into its snapshot.
		licenseManager = createLicenseManager();

		// Also creates deviceIdentity, because the AppInfo constructor calls getIssuerName, which
		// goes through getDeviceIdentity.
		AppInfo.initialize(this);

		if (preferenceStore == null) {

			preferenceStore = new ConvertingPreferences(this);
		}

		final SettingsFileStore fileStore = SettingsFileStore.getInstance(this, preferenceStore);

		// Subclass hook that registers filters; it runs before apply so the filters take part in
		// it.
		setupPreferenceFilters(fileStore);

		fileStore.apply();
	}

	public final boolean isDemo() {

		// Demo mode depends only on the package name ending in ".demo".
		return super.getPackageName().endsWith(".demo");
	}

	private DeviceIdentity getDeviceIdentity() {

		if (deviceIdentity == null) {

			deviceIdentity = DeviceIdentityFactory.create(this);
		}
		return deviceIdentity;
	}

	public final String getVersionName() {

		if (this.versionName != null) {

			return this.versionName;
		}

		try {

			// Loads versionName and versionCode together. If the lookup fails, versionName becomes
			// "none" and versionCode keeps its default of 0.
			final PackageInfo pckgInfo = super.getPackageManager()
				.getPackageInfo(super.getPackageName(), 0);

			versionName = pckgInfo.versionName;
			versionCode = pckgInfo.versionCode;
		}
		catch (final Throwable e) {

			logger.error("Error in setting version", e);

			this.versionName = "none";
		}

		return this.versionName;
	}

	public final String getFullVersion() {

		// Java evaluates left to right, so getVersionName() loads versionCode before it is read.
		// For example, "2.1" and 15 give "2.1.15".
		return getVersionName() + "." + this.versionCode;
	}

	public static String getNoOpString() {

		return null;
	}

	public final int getVersionCode() {

		// A null versionName means the package info has not been loaded yet.
		if (versionName == null) {

			getVersionName();
		}
		return versionCode;
	}

	public String getAppName() {

		return "TEC-IT Application";
	}

	public final boolean hasInternetPermission() {

		return getDeviceIdentity().hasPermission(android.Manifest.permission.INTERNET);
	}

	public final boolean isActivityDeclared(Class<?> activityClass) {

		try {

			// Checks that the activity is declared in the manifest. NameNotFoundException yields
			// false silently; other failures are logged and also yield false.
			return super.getPackageManager().getActivityInfo(new ComponentName(this, activityClass),
				0) != null;
		}
		catch (final PackageManager.NameNotFoundException e) {

		}
		catch (final Throwable e) {

			logger.error("Error while resolving " + activityClass, e);
		}

		return false;
	}

	@SuppressLint("NewApi")
	private boolean isDebuggable() {

		// The result is cached in a static field. On failure, false is returned without caching,
		// so the next call tries again.
		if (debuggable == null) {

			try {

				debuggable = (super.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
			}
			catch (final Throwable e) {

				logger.error("Error in setting version", e);
				return false;
			}
		}
		return debuggable;

	}

	public static void logInfo(String msg) {

		logger.info(msg);
	}

	public static void logWarning(String msg) {

		logger.error(msg);
	}

	public static void logError(String msg, Throwable e) {

		logger.error(msg, e);
	}

	public static String getLocaleCode() {

		Locale locale = Locale.getDefault();
		if (locale == null) {
			locale = Locale.US;
		}

		String language = locale.getLanguage();
		final String country = locale.getCountry();

		// Chinese keeps its region, e.g. "zh-rCN"
		if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language)) {

			language += "-r" + country;
		}
		return language;
	}

	@Deprecated
	public static String getAssetUrl(String supportedLanguages) {

		return "file:///android_asset/" + getHtmlAssetDir(supportedLanguages);
	}

	@Deprecated
	public static String getHtmlAssetDir(String supportedLanguages) {

		String locale = getLocaleCode();
		// This is a plain substring test on the list. For example, "fr" is not contained in
		// "de,en,es,it,zh-rCN,", so it falls back to "en" and the result is "html-en/".
		if (!supportedLanguages.contains(locale)) {

			locale = "en";
		}
		return "html-" + locale + "/";
	}

	public final boolean isGooglePlayBillingAvailable() {

		if (billingSupported == null) {

			// Below FROYO (8), billing is always reported as unavailable. Otherwise the result
			// depends on whether GooglePlayBillingLicense is declared. The value is cached in
			// billingSupported.
			if (getDeviceIdentity().getSdkVersion() < Build.VERSION_CODES.FROYO) {

				billingSupported = Boolean.FALSE;
			}
			else {

				billingSupported = isActivityDeclared(GooglePlayBillingLicense.class);
			}
		}

		return billingSupported;
	}

	public static String[] getTestProductIds() {

		return testProductIds;
	}

	public final LicenseInfo getLicenseManager() {

		return licenseManager;
	}

	protected LicenseInfo createLicenseManager() {

		return new LicenseInfo(this);
	}

	@Override
	public final int getVersion() {

		// Debuggable builds read the secondary integer resource and all others read the primary
		// one.
		final int resId = isDebuggable() ? IdResources2.ID_SECONDARY : IdResources2.ID_PRIMARY;
		return getResources().getInteger(resId);
	}

	@Override
	public final String getSubjectName() {

		return this.getString(ResString.CERTIFICATE_SUBJECT);
	}

	@Override
	public final String getIssuerName() {

		return getDeviceIdentity().getBestIdentifier();
	}

	/**
	 * The system id shown to the user: the device id that getIssuerName gives.
	 */
	public final String getSystemId() {

		return getIssuerName();
	}

	@Override
	public final String getSerialNumber() {

		// Reads the field directly, so deviceIdentity must already exist; onCreate creates it
		// through AppInfo.initialize calling getIssuerName. The same holds for the next two
		// methods.
		return this.deviceIdentity.getAndroidId();
	}

	@Override
	public final String getSignatureAlgorithm() {

		return this.deviceIdentity.getDeviceIdentifier(true);
	}

	@Override
	public final String getThumbprint() {

		return this.deviceIdentity.getImei();
	}

	/**
	 * Loads the application certificate "CERT.RSA".
	 *
	 * @return The application certificate, or null if it cannot be read.
	 */
	@Override
	public final X509Certificate getCertificate() {

		try {
			// Any failure while loading is logged and turned into a null return.
			return MoasLicenseValidator.loadCertificate("CERT.RSA");
		}
		catch (final Throwable e) {

			logger.error("Error while reading the application certificate: see in your META-INF", e);
			return null;
		}
	}

	@Deprecated
	public static String getSupportedLanguages() {

		return "de,en,es,it,zh-rCN,";
	}

	public static TaskResult getStartActivityClass() {

		return null;
	}

	protected void setupPreferenceFilters(SettingsFileStore fileStore) {
		// Default hook, which subclasses override to register their filters; here it only logs a
		// warning.
		logger.error("Initialization Warning: No preference filters defined!");
	}

}
