package com.milerio.android.preference;

import android.content.Context;

/**
 * Generic class to get/put typed preferences.
 */
public class TypedPreferences extends BasePreferences {
  /**
   * Creates a class instance.
   */
  public TypedPreferences(Context context) {
    // invoke
    super(context);
  }

  // Preferences access

  /**
   * A wrapper which allows access to {@link SharedPreferences#getBoolean(String, boolean)}.
   */
  public final boolean getBoolean2(String key, boolean defaultValue) {
    // Fetch existing value
    return getPreferences().getBoolean(key, defaultValue);
  }

  /**
   * A wrapper which allows access to
   * {@link SharedPreferences.Editor#putBoolean(String, boolean)}.
   */
  public final boolean putBoolean2(String key, boolean value) {
    // The value is committed at once, so the result is the commit result while auto-commit is on.
    getEditor().putBoolean(key, value);
    return commitChanges();
  }

  /**
   * A wrapper which allows access to {@link SharedPreferences#getString(String, String)}.
   */
  public final String getString2(String key, String defaultValue) {
    // Fetch existing value
    return getPreferences().getString(key, defaultValue);
  }

  public final boolean getBoolean(String key, boolean defaultValue) {
    return getBoolean2(key, defaultValue);
  }

  public final boolean putBoolean(String key, boolean value) {
    return putBoolean2(key, value);
  }

  public final String getString(String key, String defaultValue) {
    return getString2(key, defaultValue);
  }

  /**
   * A wrapper which allows access to
   * {@link SharedPreferences.Editor#putString(String, String)}.
   */
  public final boolean putValue(String key, Object value) {
    // Stores the value's toString(). A null value goes to putString as null, which
    // SharedPreferences treats like removing the key.
    getEditor().putString(key, value == null ? null : value.toString());
    return commitChanges();
  }
}
