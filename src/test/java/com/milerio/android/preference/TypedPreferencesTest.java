package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.milerio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypedPreferencesTest {

  @Test
  public void numbersFallBackToResourceDefaultsWhenMissingOrBad() {
    ConvertingPreferences prefs = new ConvertingPreferences(RuntimeEnvironment.getApplication());
    int fallback = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.HISTORY_SIZE);

    assertEquals(Integer.valueOf(fallback), prefs.getIntSetting("size", R.integer.HISTORY_SIZE));
    assertNull(prefs.getLong("size"));
    prefs.putValue("size", "abc");
    assertEquals(Integer.valueOf(fallback), prefs.getIntSetting("size", R.integer.HISTORY_SIZE));
    assertEquals(Long.valueOf(fallback), prefs.getLongSetting("size", R.integer.HISTORY_SIZE));
    prefs.putValue("size", 7);
    assertEquals(Integer.valueOf(7), prefs.getIntSetting("size", R.integer.HISTORY_SIZE));
    assertEquals("7", prefs.getStringWithDefaultId("size", R.string.app_name));
  }
}
