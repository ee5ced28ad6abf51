package com.milerio.android.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

import com.milerio.android.f.ValueParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * En-/Decoder zum Ablegen von Werten in Shared Preferences.
 *
 */
public final class PreferenceStore extends PreferenceDumpBase {
  // Member

  /**
   * Standard Preferences
   */
  private SharedPreferences preferences;

  /**
   * Standard {@link SharedPreferences.Editor}, falls vorhanden.
   */
  private SharedPreferences.Editor editor;

  /**
   * Parameterloser Construktor.
   */
  public PreferenceStore() {
    // invoke
    super();

    // preferences
    this.preferences = null;

    // editor
    this.editor = null;
  }

  /**
   * Creates a class instance.
   */
  public PreferenceStore(SharedPreferences preferences) {
    // invoke
    super();

    // preferences
    this.preferences = preferences;

    // editor
    this.editor = null;
  }

  /**
   * Erzeugt den SharedPreferences.Editor, falls nicht schon vorhanden.
   */
  private SharedPreferences.Editor obtainEditor() {
    // The editor is created on first use and reused, so every set* call before commit() goes into
    // one batch and nothing is written until then. Needs a store built with SharedPreferences,
    // because the no-argument constructor leaves preferences null.
    if (this.editor == null) {
      this.editor = this.preferences.edit();
    }

    return this.editor;
  }

  @Override
  public final String getValue(String key) {
    // Returns null when the key is absent. A flag, number or string set gives its string form.
    final Object value = this.preferences.getAll().get(key);
    return value == null ? null : String.valueOf(value);
  }

  /**
   * Stores the string value.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setString(String key, String value) {
    this.obtainEditor().putString(key, value);
  }

  /**
   * Returns the string value for specified key.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getString(String key) {
    return this.preferences.getString(key, null);
  }

  /**
   * Stores the text.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setText(String key, String value) {
    setString(key, value);
  }

  /**
   * Returns the text for specified key.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getText(String key) {
    return getString(key);
  }

  /**
   * Stores boolean flag.
   *
   * @param key the key, never null!
   * @param value the value.
   * @throws SettingsException if value is illegal.
   */
  public final boolean setBooleanFlag(String key, String value) throws SettingsException {
    // The value is parsed before the editor is touched, so an illegal value throws without staging
    // anything.
    boolean flag = parseBoolean(key, value);
    this.obtainEditor().putBoolean(key, flag);
    return flag;
  }

  /**
   * Returns the value for specified boolean key.
   *
   * @param key the key, never null!
   * @return value as "true" or "false", null if no such key exists!
   */
  public final String getBooleanFlag(String key) {
    // The contains check tells a missing key (null) apart from a stored false; the false default
    // is never returned for a missing key.
    return this.preferences.contains(key) ? String.valueOf(this.preferences.getBoolean(key, false)) : null;
  }

  /**
   * Stores the value.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setInt(String key, String value) {
    this.obtainEditor().putString(key, value);
  }

  /**
   * Returns the value for specified key.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getInt(String key) {
    return this.preferences.getString(key, null);
  }

  /**
   * Speichert den Wert.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setLong(String key, String value) {
    this.obtainEditor().putString(key, value);
  }

  /**
   * Liest den Wert.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getLong(String key) {
    return this.preferences.getString(key, null);
  }

  /**
   * Speichert den Wert.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setFloat(String key, String value) {
    this.obtainEditor().putString(key, value);
  }

  /**
   * Liest den Wert.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getFloat(String key) {
    return this.preferences.getString(key, null);
  }

  /**
   * Returns the value for specified key.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getJoinedSet(String key) {
    Set set = MultiSelectListPreference.loadValues(this.preferences, key);
    // A missing set gives "" rather than null, unlike the plain string getters.
    return set == null ? "" : ValueParser.joinSet(set, ";");
  }

  /**
   * Returns the value for specified key.
   *
   * @param key the key, never null!
   * @return the value.
   */
  @SuppressLint("NewApi")
  public final String getStringSet(String key) {
    // Below Honeycomb an empty set is used, so the result is "".
    Set<String> set = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? this.preferences.getStringSet(key, new HashSet<String>()) : new HashSet<String>();
    return ValueParser.joinSet(set, ";");
  }

  /**
   * Stores joined set.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setJoinedSet(String key, String value) {
    // The ';'-separated value is re-joined in MultiSelectListPreference's format and stored as one
    // string, so it works on every API level.
    Set<String> set = ValueParser.splitToSet(value, ";");
    String joined = MultiSelectListPreference.joinValues(set);
    this.obtainEditor().putString(key, joined);
  }

  /**
   * Stores string set.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  @SuppressLint("NewApi")
  public final void setStringSet(String key, String value) {
    Set<String> set = ValueParser.splitToSet(value, ";");
    // Below Honeycomb the value is dropped and nothing is staged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      this.obtainEditor().putStringSet(key, set);
    }
  }

  /**
   * Stores the value.
   *
   * @param key the key, never null!
   * @param value the value.
   */
  public final void setTime(String key, String value) {
    this.obtainEditor().putString(key, value);
  }

  /**
   * Returns the value.
   *
   * @param key the key, never null!
   * @return the value.
   */
  public final String getTime(String key) {
    return this.preferences.getString(key, null);
  }

  @Override
  public final String[] getKeys() {
    Set<String> keys = this.preferences.getAll().keySet();
    // One slot per key; keys are copied in the key set's iteration order.
    String[] result = new String[keys == null ? 0 : keys.size()];

    int index = 0;
    Iterator<String> it = keys.iterator();
    while (it.hasNext()) {
      String key = it.next();
      result[index++] = key.toString();
    }

    return result;
  }

  /**
   * Speichert alle Änderungen.
   */
  public final void commit() {
    // Does nothing when nothing was staged. Dropping the editor afterwards makes the next set*
    // start a fresh batch.
    if (this.editor != null) {
      this.editor.commit();
      this.editor = null;
    }
  }
}
