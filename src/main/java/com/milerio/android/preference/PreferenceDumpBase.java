/*
 * Turns a subclass's settings into text: toString asks getKeys for the names and writes one "name
 * = 'value';" line per key through getValue, between BASE header and footer lines. parseBoolean
 * gives subclasses a strict text-to-boolean conversion that reports bad input as a
 * SettingsException.
 */
package com.milerio.android.preference;

import java.util.Arrays;

public abstract class PreferenceDumpBase {

	public abstract String[] getKeys();
	public abstract String getValue(final String fieldname);

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(256);

		sb.append("BASE -- {").append("\n");
		final String[] fieldnames = getKeys();
		// Sorts the array from getKeys in place, so the dump is in alphabetical order whatever
		// order the subclass uses.
		Arrays.sort(fieldnames);
		for (final String fieldname : fieldnames) {
			final StringBuilder line = new StringBuilder();
			line.append("  ");
			try {
				line.append(fieldname).append(" = '").append(getValue(fieldname)).append("';");
			} catch (final SettingsException e) {
				// The name and opening quote were appended before getValue threw, so a failing key
				// prints as "  name = '<error>" and the loop goes on.
				line.append("<error>");
			}
			sb.append(line).append("\n");
		}
		sb.append("} -- BASE").append("\n");
		return sb.toString();
	}

	protected static boolean parseBoolean(final String fieldname, final String value)
			throws SettingsException {
		try {
			// Only "true" and "false", in any case, are legal.
			if (!Boolean.parseBoolean(value) && !"false".equalsIgnoreCase(value)) {
				// Carries the value into the catch below, which wraps it: "yes" or null become a
				// SettingsException, "TRUE" gives true and "False" gives false.
				throw new NumberFormatException(value);
			}
			return Boolean.parseBoolean(value);
		} catch (final NumberFormatException e) {
			throw new SettingsException(fieldname, value, e);
		}
	}
}
