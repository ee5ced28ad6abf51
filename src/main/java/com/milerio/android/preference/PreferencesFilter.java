/*
 * Contract for a filter that copies a group of settings between internal preferences and a file's
 * property tree in both directions, records its version internally and applies its defaults
 * through a context.
 */
package com.milerio.android.preference;

import android.content.Context;

import com.milerio.android.f.PropertyTree;

import java.util.Set;

public interface PreferencesFilter {

	/**
	 * @return the name
	 */
	public String getName();

	public Set /* <String> */ getFields();

	public void fromInternalToFile(ConvertingPreferences internal,
			PropertyTree file);

	public void fromFileToInternal(PropertyTree file, ConvertingPreferences internal)
			throws SettingsException;

	public void writeVersion(ConvertingPreferences pref);

	public void applyDefaults(Context context);
}
