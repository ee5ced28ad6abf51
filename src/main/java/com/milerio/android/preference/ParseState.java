/*
 * A plain enum with no fields; only its three constant names tell the states apart.
 */
package com.milerio.android.preference;

/**
 * What PreferencesFile is reading for: nothing, the settings of the product, or only whether the
 * product is present.
 */
enum ParseState {
	IDLE, ROOT, PRODUCT
}
