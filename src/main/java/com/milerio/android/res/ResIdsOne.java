/*
 * Holds fixed integer resource identifiers that the static initializer assigns once.
 */
package com.milerio.android.res;

public final class ResIdsOne {

	public static final int PNG_BLACK;
	public static final int JPEG_BLACK;

	static {
		PNG_BLACK = 2131492880;
		JPEG_BLACK = 2131492881;
	}
}
