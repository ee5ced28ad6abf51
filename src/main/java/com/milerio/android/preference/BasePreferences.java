package com.milerio.android.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Base implementation to access and change preferences.
 */
public class BasePreferences {
  private Context context;
  private SharedPreferences preferences;
  private boolean autoCommit;
  private SharedPreferences.Editor editor;

  /**
   * Creates a class instance.
   */
  protected BasePreferences(Context context) {
    // invoke
    super();

    // members
    this.context = context;
    // Always the default shared preferences of the given context.
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Auto-commit starts on and the shown code has no setter, so each put or remove is committed
    // immediately.
    this.autoCommit = true;
    this.editor = null;
  }

  // Maintenance

  /**
   * @return true if property with specified key exists.
   */
  public final boolean hasKey(String key) {
    return getPreferences().contains(key);
  }

  /**
   * Removes the property with specified key.
   *
   * @return true if an change was successfully committed.
   */
  public final boolean removeKey(String key) {
    // The removal is staged and then committed; false means the commit did not succeed.
    getEditor().remove(key);
    return commitChanges();
  }

  /**
   * @return current property count.
   */
  public final int getCount() {
    // Fetch existing values
    Map<String, ?> items = getPreferences().getAll();

    // Determine item count
    return items.size();
  }

  /**
   * Commits all changes if auto-commit is set to true.
   *
   * @return the commit result, true if auto-commit is disabled.
   */
  protected final boolean commitChanges() {
    // Commit changes
    boolean result = true;
    // With auto-commit off, changes stay in the editor and true is returned. With it on but no
    // editor staged, the result is false.
    if (autoCommit) {
      result = false;
      if (editor != null) {
        result = editor.commit();
        // The editor is discarded after the commit so the next change starts a fresh one.
        editor = null;
      }
    }
    return result;
  }

  // Getter

  /**
   * @return the context set by constructor.
   */
  public final Context getContext() {
    return context;
  }

  /**
   * @return the preferences to be used.
   */
  public final SharedPreferences getPreferences() {
    return preferences;
  }

  // Helper

  /**
   * Allows access to the current {@link SharedPreferences.Editor}.
   *
   * @return the editor.
   */
  @SuppressLint("CommitPrefEdits")
  protected final SharedPreferences.Editor getEditor() {
    // Created on demand and reused until commitChanges() drops it. The commit happens there, so
    // the lint warning is suppressed.
    if (editor == null) {
      editor = getPreferences().edit();
    }

    return editor;
  }

}
