/*
 * Robolectric tests of the CommonPreferences screen. open builds the activity after checking that
 * the manifest declares it, and click fires an entry's own click listener and returns the next
 * intent the screen started. The tests cover the link, About, welcome and password entries,
 * copying the system id, a settings export followed by an import through a file picker, and the
 * licence check with its progress and failure dialogs.
 */
package com.milerio.android.activity;

import com.milerio.android.FreshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;

import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.preference.CommonPreferencesFilter;
import com.milerio.android.preference.SettingsFileStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonPreferencesTest extends FreshApp {

  private static CommonPreferences open() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPreferences.class);
    // declared in the manifest
    assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
    // setup runs create, start and resume, so the preference screen and its listeners exist on
    // return.
    return Robolectric.buildActivity(CommonPreferences.class, intent).setup().get();
  }

  /** Clicks the entry the way the screen does: through the listener configurePreference set. */
  private static Intent click(CommonPreferences screen, String key) {
    // findPreference returns null for an unknown key, so a wrong key fails with a
    // NullPointerException on the next line.
    Preference entry = screen.getPreferenceScreen().findPreference(key);
    // The listener must return true, meaning it handled the click.
    assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
    // This also removes the intent from the queue, so consecutive clicks each see their own; it
    // returns null when nothing was started.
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

    // The returned intent is ignored; only the clipboard and toast effects are checked.
    click(screen, CommonPreferencesFilter.SYSTEM_ID);
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(systemId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(screen.getString(R.string.system_id_copied), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsAreExportedAndImportedFromTheScreen() {
    CommonPreferences screen = open();
    // The click writes the file at SettingsFileStore's path and reports that path in a toast.
    click(screen, CommonPreferencesFilter.PREFERENCES_EXPORT);
    String path = SettingsFileStore.getInstance().getPath();
    assertTrue(new File(path).isFile());
    assertEquals(screen.getString(R.string.export_success, path), ShadowToast.getTextOfLatestToast());

    // a file picker is installed and picks the exported file
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "files";
    picker.activityInfo.name = "files.Picker";
    shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
        .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), picker);
    // A new screen is opened once the picker is registered, and the import runs on it.
    screen = open();
    click(screen, CommonPreferencesFilter.PREFERENCES_IMPORT);
    ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
    // The screen must start the picker with request code 111.
    assertEquals(111, request.requestCode);
    // the picker offers only files of the asked type; the export is text/xml
    assertTrue(ClipDescription.compareMimeTypes("text/xml", request.intent.getType()));
    // Hands back the exported file's URI as a successful result, which the screen then imports.
    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(new File(path))));
    assertEquals(screen.getString(R.string.import_success, path), ShadowToast.getTextOfLatestToast());
    // After a successful import the screen finishes.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void licenseEntryValidatesAndReportsTheResult() throws Exception {
    CommonPreferences screen = open();
    click(screen, CommonPreferencesFilter.LICENSE);
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof ProgressDialog);
    // Polls up to 200 times at 50 ms, about 10 s, idling the main looper so posted results run,
    // until another dialog replaces the progress dialog.
    for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == progress; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // the stand-in of Play licensing refuses: the failure dialog tells why, no licence is granted
    LicenseInfo licenses = ((TApplication) screen.getApplication()).getLicenseManager();
    // The message is license_failed filled in with the licence manager's detail text.
    assertEquals(screen.getString(R.string.license_failed, licenses.getDetail()),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // The expiration the manager holds must not count as usable.
    assertFalse(LicenseInfo.isUsable(licenses.getExpiration()));
  }
}
