/*
 * Gives four integer resource ids short names. They are resource ids, not the numbers, so callers
 * must resolve them through Resources.
 */
package com.milerio.android.bluescanner;

/**
 * Default numbers of the scanner settings, each the app's integer resource of the same name.
 */
public final class DefaultNumbers
{
	public static final int TCP_PORT = R.integer.TCP_PORT;
	public static final int SERVICE_TIMEOUT = R.integer.SERVICE_TIMEOUT;
	public static final int HISTORY_SIZE = R.integer.HISTORY_SIZE;
	public static final int DEFAULT_PORT = R.integer.DEFAULT_PORT;
}
