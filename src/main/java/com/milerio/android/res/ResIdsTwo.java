/*
 * Holds three fixed integer resource identifiers that the static initializer assigns once.
 */
package com.milerio.android.res;

public final class ResIdsTwo {

	public static final int XML_BLACK;
	public static final int XML_BLUE;
	public static final int XML_GREEN;

	static {
		XML_BLACK = 2131558412;
		XML_BLUE = 2131558413;
		XML_GREEN = 2131558414;
	}

}
