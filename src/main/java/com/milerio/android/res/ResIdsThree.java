/*
 * Holds one fixed integer resource identifier, assigned once in the static initializer.
 */
package com.milerio.android.res;

public final class ResIdsThree {

	public static final int LICENSE_BUTTON;

	static {
		LICENSE_BUTTON = 2131034112;
	}

}
