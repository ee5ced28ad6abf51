/*
 * Defines the key names of the common settings, each built by putting "COMMON_" in front of a
 * setting name. The filter itself adds no fields of its own. It hands its base a null name, a null
 * version field and version 0.
 */
package com.milerio.android.preference;

public final class CommonPreferencesFilter extends PreferencesFilterBase {

	private static final String INTERNAL_VERSION = prefixKey("VERSION");

	/** Prefixes a setting name with the common prefix. **/
	private static String prefixKey(String sSetting) {
		// For example, "LICENSE" becomes "COMMON_LICENSE".
		return "COMMON_" + sSetting;
	}

	/**
	 * Field names
	 */
	public static final String LICENSE = prefixKey("LICENSE");

	public static final String MANUAL = prefixKey("MANUAL");
	public static final String VERSION = prefixKey("VERSION");
	public static final String VIDEOS = prefixKey("VIDEOS");
	public static final String WELCOME = prefixKey("WELCOME");

	public static final String SYSTEM_ID = prefixKey("SYSTEMID");
	public static final String PASSWORD = prefixKey("PASSWORD");

	public static final String PREFERENCES_IMPORT = prefixKey("PREFERENCES_IMPORT");

	public static final String PREFERENCES_EXPORT = prefixKey("PREFERENCES_EXPORT");

	/**
	 * Protected on a final class, so only code in this package can create an instance.
	 */
	protected CommonPreferencesFilter() {
		super(null, null, 0);
	}

}
