/*
 * Holds one registered setting: its owning filter, name, data type and default text, which is null
 * when there is none.
 */
package com.milerio.android.preference;

public final class PreferenceField {

	final PreferencesFilterBase owner;

	String name;
	DataType type;
	String defaultValue;

	PreferenceField(PreferencesFilterBase owner, String name, DataType type,
			String defaultValue) {

		this.owner = owner;
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}
}
