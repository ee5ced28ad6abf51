package com.milerio.android.bluescanner;

/**
 * Default flags of the scanner settings (booleans, not resource ids).
 */
public final class DefaultFlags
{
	/**
	 * Default of MANUAL_INPUT_ENABLED.
	 */
	public static final boolean MANUAL_INPUT_ENABLED = true;

	/**
	 * Default of ASK_FOR_SETTINGS: the setup wizard shows on the first start.
	 */
	public static final boolean ASK_FOR_SETTINGS = true;
}
