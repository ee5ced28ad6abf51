/*
 * Holds a single fixed int dimension resource id used for a margin.
 */
package com.milerio.android.util;

/** Resource ids */
public final class DimenIds
{
	public final static int DIMEN_MARGIN = 0x7f050002;

}
