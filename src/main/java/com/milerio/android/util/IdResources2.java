/*
 * Holds three fixed int resource ids named primary, secondary and tertiary.
 */
package com.milerio.android.util;

/** Resource ids */
public final class IdResources2
{
	public final static int ID_PRIMARY = 0x7f0a000c;
	public final static int ID_SECONDARY = 0x7f0a000d;
	public final static int ID_TERTIARY = 0x7f0a000e;
}
