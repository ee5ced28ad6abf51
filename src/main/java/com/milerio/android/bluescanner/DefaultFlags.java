package com.milerio.android.bluescanner;

/**
 * Default flags of the scanner settings (booleans, not resource ids).
 */
public final class DefaultFlags
{
	/**
	 * Default of MANUAL_INPUT_ENABLED.
	 */
	public static final boolean SETTINGS_LAYOUT = true;

	/**
	 * Default of ASK_FOR_SETTINGS: the setup wizard shows on the first start.
	 */
	public static final boolean SCAN_LAYOUT = true;
}
