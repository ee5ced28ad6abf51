/*
 * Gives the app's color resource ids short names. The values are ids and must be resolved through
 * Resources to get colours.
 */
package com.milerio.android.bluescanner;

/**
 * Theme colours, each the app's color resource of the same name.
 */
public final class Colors
{
	public static final int primary = R.color.primary;
	public static final int secondary = R.color.secondary;
	public static final int accent = R.color.accent;
	public static final int border = R.color.border;
}
