/*
 * Keeps string sets in SharedPreferences as one string joined with semicolons. Both directions go
 * through ValueParser with the same separator, so values written here read back the same way.
 */
package com.milerio.android.preference;

import android.content.SharedPreferences;

import com.milerio.android.f.ValueParser;

import java.util.Set;

/**
 * Stores a set of strings as one joined string, on every API level.
 */
final class MultiSelectListPreference {

	private static final String SEPARATOR = ";";

	/**
	 * @return the stored set, or null if there is none.
	 */
	static Set loadValues(SharedPreferences preferences, String key) {
		// A missing key reads as null and is passed on to splitToSet as such.
		return ValueParser.splitToSet(preferences.getString(key, null), SEPARATOR);
	}

	/**
	 * @return the joined values, or null for a null set.
	 */
	static String joinValues(Set<String> values) {
		return ValueParser.joinSet(values, SEPARATOR);
	}
}
