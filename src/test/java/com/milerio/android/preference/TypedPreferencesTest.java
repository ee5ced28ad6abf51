package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.milerio.android.R;
import com.milerio.android.f.ValueParser;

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

  @Test
  public void missingEnumNameGivesTheDefault() {
    assertEquals(DataType.DT_INT, ValueParser.parseEnum(DataType.class, null, DataType.DT_INT));
  }

  @Test
  public void dumpShowsAFlagAsText() {
    SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("dump", 0);
    p.edit().putBoolean("flag", true).commit();
    assertTrue(new PreferenceStore(p).toString().contains("flag = 'true';"));
  }
}
