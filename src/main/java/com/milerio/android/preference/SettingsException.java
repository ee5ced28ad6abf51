/*
 * Unchecked exception for preference errors. The plain form carries a message; the field form
 * quotes both the field and the rejected value and keeps the cause.
 */
package com.milerio.android.preference;

/**
 * Thrown when preference fields or a preference file cannot be defined, read or written.
 * Unchecked, so callers may catch it around code that does not declare it.
 */
public final class SettingsException extends RuntimeException {

	public SettingsException(final String message) {
		super(message);
	}

	public SettingsException(final String field, final String value, final Throwable cause) {
		super("Invalid value '" + value + "' of field '" + field + "'", cause);
	}
}
