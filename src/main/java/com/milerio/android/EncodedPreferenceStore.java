package com.milerio.android;

import android.content.Context;
import android.util.Base64;

import com.milerio.android.preference.CommonPreferencesFilter;
import com.milerio.android.preference.ConvertingPreferences;

/**
 * The <code>EncodedPreferenceStore</code> class simplifies the storage of
 * encoded data in the preference store. The data is encoded using base64 so no
 * cleartext values appear in the storage of the preferences. The class is
 * implemented as singleton class.
 */
public final class EncodedPreferenceStore {

	/**
	 * Created on the first getInstance call. Later calls ignore the context they pass.
	 */
	private static EncodedPreferenceStore instance = null;

	private ConvertingPreferences preferences;

	private EncodedPreferenceStore(ConvertingPreferences prefs) {
		preferences = prefs;
	}

	private EncodedPreferenceStore(Context context) {
		this(new ConvertingPreferences(context));
	}

	/**
	 * Gets the single instance of this class.
	 *
	 * @param context
	 *            The context for this operation.
	 * @return The single instance of this class.
	 */
	public static EncodedPreferenceStore getInstance(Context context) {

		if (instance == null) {

			instance = new EncodedPreferenceStore(context);
		}
		return instance;
	}

	/**
	 * Gets the value from the preference store. The value is decoded before
	 * return the value. If no value is defined, <code>null</code> is returned.
	 * Empty values are not allowed and they are handled as if no value is
	 * defined at all.
	 *
	 * @return The value from the preference store or <code>null</code> if no
	 *         value exists.
	 */
	public final String getValue() {

		// The value lives under the PASSWORD key, Base64 over UTF-8.
		final String result = preferences.getString2(CommonPreferencesFilter.PASSWORD, null);

		if ((result == null) || result.isEmpty()) {

			return null;
		}

		// Invalid Base64 or bytes that fail to decode give null, as if nothing were stored.
		try {

			final byte[] bytes = Base64.decode(result, Base64.DEFAULT);
			return new String(bytes, "UTF8");
		}
		catch (final Exception e) {

			return null;
		}
	}

	/**
	 * Clears the value from the persistent store.
	 */
	public final void clear() {

		preferences.putValue(CommonPreferencesFilter.PASSWORD, null);
	}

	/**
	 * Stores the value in an encoded form to the preferences storage.
	 *
	 * @param value
	 *            The value to store in an encoded form.
	 */
	public final void store(String value) {

		// If encoding fails, the stored value is left unchanged rather than cleared.
		boolean isError = false;

		if ((value != null) && !value.isEmpty()) {

			try {

				final byte[] bytes = value.getBytes("UTF8");
				// Base64.DEFAULT appends line breaks, e.g. "abc" becomes "YWJj\n". Decoding with
				// DEFAULT accepts them.
				value = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
			catch (final Exception e) {

				value = null;
				isError = true;
			}
		}

		if (!isError) {

			// Null or empty input clears the entry instead of storing an empty string.
			if ((value == null) || value.isEmpty()) {

				clear();
			}
			else {

				preferences.putValue(CommonPreferencesFilter.PASSWORD, value);
			}
		}
	}
}
