package com.milerio.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.milerio.android.f.ResourceReader;
import com.milerio.android.f.ValueParser;

import java.util.Set;

/**
 * Generic class to get/put typed preferences.
 */
public final class ConvertingPreferences extends TypedPreferences {
  /**
   * Handle to resource reader providing default values.
   */
  private ResourceReader defaults;

  /**
   * Creates a class instance.
   */
  public ConvertingPreferences(Context context) {
    // invoke
    super(context);

    // Defaults
    this.defaults = new ResourceReader(context);
  }
  
  /**
   * @return a Boolean value as specified in Preferences or provided default if there is no property with given key.
   */
  public final Boolean getBooleanOrDefault(String key, Boolean defaultValue) {
	  SharedPreferences preferences = getPreferences();
	  // The contains check makes a missing key return the caller's default, which may be null,
	  // instead of false.
	  return preferences.contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : defaultValue;  
  }

  /**
   * @return a Boolean setting or some default if there is no such config.
   */
  public final Boolean getBooleanSetting(String key, int defaultId) {
    // Passing null as default lets a missing key fall through to the resource default, while a
    // stored false is kept.
    Boolean result = getBooleanOrDefault(key, null);
    return result == null ? defaults.getBoolean(defaultId) : result;
  }

  /**
   * A wrapper which converts a value to the value which might be set as a Boolean.
   */
  public final boolean putObjectAsBoolean(String key, Object value) {
    // Anything that does not parse is stored as false, e.g. null or "abc" both store false.
    Boolean defaultValue = Boolean.FALSE;
    String stringValue = value == null ? null : value.toString();
    Boolean boolValue = ValueParser.parseBoolean(stringValue, defaultValue);
    return putBoolean2(key, boolValue);
  }
  

  /**
   * Returns the stored string parsed as Integer, or the resource default if there is none.
   */
  public final Integer getIntSetting(String key, int defaultLink) {
    // Fetch existing value
    String stringValue = getString2(key, null);

    // Extract value
    Integer result = ValueParser.parseInteger(stringValue, null);

    // fallback to default if empty
    return result == null ? defaults.getInt(defaultLink) : result;
  }

  /**
   * Returns the stored string parsed as Long, or null.
   */
  public final Long getLong(String key) {
    // Fetch existing value
    String stringValue = getString2(key, null);

    // Extract value
    return  ValueParser.parseLong(stringValue, null);
  }

  /**
   * Returns the stored string parsed as Long, or the resource default if there is none.
   */
  public final Long getLongSetting(String key, int defaultLink) {
    // Fetch existing value
    String stringValue = getString2(key, null);

    // Extract value
    Long result = ValueParser.parseLong(stringValue, null);

    // fallback if empty
    return result == null ? defaults.getLong(defaultLink) : result;
  }

  /**
   * A wrapper which allows access to {@link SharedPreferences#getString(String, String)}.
   */
  public final String getStringSetting(String key, int defaultLink) {
    // Fetch existing value
    String result = getString2(key, null);

    // fallback if empty
    return result == null ? defaults.getString(defaultLink) : result;
  }

  public final String getStringWithDefaultId(String key, int defaultLink) {
    return getStringSetting(key, defaultLink);
  }

  /**
   * Returns a string set for key.
   */
  public final Set getStringSet2(String key) {
    // Stays null below Honeycomb and when the key is missing, so callers must handle null. This
    // differs from PreferenceStore.getStringSet, which returns "".
    Set result = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // SharedPreferences returns its own set here; callers should not modify it.
      result = getPreferences().getStringSet(key, null);
    }

    return result;
  }
}
