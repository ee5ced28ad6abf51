package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.preference.CommonPreferencesFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonPreferencesTest {

  private static CommonPreferences open() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPreferences.class);
    // declared in the manifest
    assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
    return Robolectric.buildActivity(CommonPreferences.class, intent).setup().get();
  }

  /** Clicks the entry the way the screen does: through the listener configurePreference set. */
  private static Intent click(CommonPreferences screen, String key) {
    Preference entry = screen.getPreferenceScreen().findPreference(key);
    assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
    return shadowOf(screen).getNextStartedActivity();
  }

  @Test
  public void entriesOpenTheirTargets() {
    CommonPreferences screen = open();

    Intent manual = click(screen, CommonPreferencesFilter.MANUAL);
    assertEquals(Intent.ACTION_VIEW, manual.getAction());
    assertEquals(screen.getString(R.string.manual_url), manual.getDataString());
    assertEquals(screen.getString(R.string.videos_url),
        click(screen, CommonPreferencesFilter.VIDEOS).getDataString());
    assertEquals(AboutActivity.class.getName(),
        click(screen, CommonPreferencesFilter.VERSION).getComponent().getClassName());

    Intent welcome = click(screen, CommonPreferencesFilter.WELCOME);
    assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    assertTrue(welcome.getBooleanExtra("backup-finished", false));

    Intent password = click(screen, CommonPreferencesFilter.PASSWORD);
    assertEquals(SettingsPasswordActivity.class.getName(), password.getComponent().getClassName());
    assertEquals(PasswordMode.CHANGE_PASSWORD,
        password.getSerializableExtra(SettingsPasswordActivity.modeExtraKey));
  }

  @Test
  public void systemIdIsShownAndCopied() {
    CommonPreferences screen = open();
    String systemId = ((TApplication) screen.getApplication()).getSystemId();
    assertNotNull(systemId);
    assertEquals(systemId,
        screen.getPreferenceScreen().findPreference(CommonPreferencesFilter.SYSTEM_ID).getSummary());

    click(screen, CommonPreferencesFilter.SYSTEM_ID);
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(systemId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(screen.getString(R.string.system_id_copied), ShadowToast.getTextOfLatestToast());
  }
}
