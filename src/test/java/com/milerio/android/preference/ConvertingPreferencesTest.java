/*
 * Robolectric test of ConvertingPreferences: with nothing stored, getBooleanSetting falls back to
 * the bool resource for the given layout id, and once a value is stored that value wins, false
 * included.
 */
package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milerio.android.util.LayoutIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertingPreferencesTest {

  @Test
  public void storedValuesWinOverResourceDefaults() {
    ConvertingPreferences prefs = new ConvertingPreferences(RuntimeEnvironment.getApplication());

    // nothing stored: the pinned bool resource answers
    assertTrue(prefs.getBooleanSetting("home", LayoutIds.LAYOUT_HOME));
    // a stored false is kept, not replaced by the default
    prefs.putObjectAsBoolean("home", "false");
    assertFalse(prefs.getBooleanSetting("home", LayoutIds.LAYOUT_HOME));
    // text that is no boolean is stored as false
    prefs.putObjectAsBoolean("other", "abc");
    // The stored false is returned, so the TRUE default passed here is never used.
    assertEquals(Boolean.FALSE, prefs.getBooleanOrDefault("other", Boolean.TRUE));
  }
}
