/*
 * Robolectric tests that drive the scanner-side screens and stores through their views and
 * preferences: the settings export, the barcode history, the setup wizard, the scanner's start,
 * the credentials screen, the demo jammer and the scanner settings screen. Each test builds its
 * activity with Robolectric, clicks or fills views, idles the main looper so that posted work
 * runs, and then checks stored settings, adapter counts, dialogs or the next started activity.
 * history() gives a test the history of the shared database. Tests that model a fresh start call
 * the inherited resetStatics() between writing and reading.
 */
package com.milerio.android.bluescanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.milerio.android.FreshApp;
import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.ConnectionType2;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.full.ApplicationFull;
import com.milerio.android.preference.SettingsFileStore;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.zxing.client.android.BarcodePreferences;
import com.milerio.zxing.client.android.ScanTargetRegistry;
import com.milerio.zxing.client.android.barcode.BarcodeHistory;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest extends FreshApp {

    /**
     * A DeviceSettings is built on the application before the static getSharedDatabase() is read.
     * Every caller within one test therefore gets the history of the same shared database and sees
     * the same rows.
     */
    private static BarcodeHistory history() {
        new DeviceSettings(RuntimeEnvironment.getApplication());
        return DeviceSettings.getSharedDatabase().getHistory();
    }

    /** The full edition started over settings that still hold the legacy key of "Send automatically". */
    public static final class LegacyManualApp extends ApplicationFull {
        @Override
        public void onCreate() {
            // The legacy key is written and committed before super.onCreate(), so the
            // application's start-up finds it already stored on its first read.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("BLUESCANNER_MANUAL", false).commit();
            super.onCreate();
        }
    }

    /**
     * The export must hold the false value under the dotted name "BLUESCANNER.MANUAL", so the
     * underscore key written before start-up has to come out in the new form.
     */
    @Test
    @Config(application = LegacyManualApp.class)
    public void startWithTheLegacyManualKeyExportsSendAutomatically() throws Exception {
        SettingsFileStore store = SettingsFileStore.getInstance();
        // export() writes the settings file at getPath(). The test reads that file whole as UTF-8
        // and looks for the exact setting element.
        store.export();
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(store.getPath())), "UTF-8")
                .contains("<setting name=\"BLUESCANNER.MANUAL\">false</setting>"));
    }

    /**
     * Two rows with times 1 and 2 are inserted, statics are reset, and the history is fetched
     * anew. The first element that listAll(true) returns must be "first", the row with time 1.
     */
    @Test
    public void firstListingAfterStartKeepsTheOldestRow() throws Exception {
        BarcodeHistory history = history();
        history.insert("", "first", "", 1L, null, null);
        history.insert("", "second", "", 2L, null, null);
        // Resetting here puts the listing below after a fresh start, so it is the first one that
        // start makes.
        resetStatics();

        RowEnumeration rows = history().listAll(true);
        assertEquals("first", ((BarcodeItem) rows.nextElement()).getText(false));
        // Only the first element is needed, so the enumeration is closed right after it is read.
        rows.close();
    }

    @Test
    public void historyListsDeletesOneAndClearsAll() throws Exception {
        BarcodeHistory history = history();
        // The last argument differs between the rows: 2L for "sent" and null for "unsent".
        history.insert("", "sent", "", 1L, null, 2L);
        BarcodeItem unsent = history.insert("", "unsent", "", 3L, null, null);
        BarcodeHistoryActivity activity = Robolectric.buildActivity(BarcodeHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds the "sent" row, so the unsent row with the later time 3 comes first.
        // Its sent-time field shows DATE_FORMAT of 2L inside the sent_time string.
        TextView sentTime = list.getAdapter().getView(1, null, list).findViewById(R.id.history_sent_time);
        assertEquals(activity.getString(R.string.sent_time, BarcodeHistoryActivity.DATE_FORMAT.format(2L)),
                sentTime.getText().toString());

        // clear() with one barcode id removes only that row, so the count goes from 2 to 1.
        activity.clear(unsent.getBarcodeId());
        assertEquals(1, list.getAdapter().getCount());
        // Clearing all asks first. The positive button of the latest dialog confirms, and the
        // looper is idled so the work the confirmation leaves runs before the count is checked as
        // 0.
        activity.findViewById(R.id.history_clear_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Through the wizard's views to the connection step of a PC over TCP. */
    private static void toTcpConnectionStep(WizardStartActivity activity) {
        // Idling first lets the wizard's opening view settle. Three "next" clicks follow, the
        // second after choosing PC and the third after choosing TCP, which ends on the step with
        // the name and port fields.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.RadioButton) activity.findViewById(R.id.wizard_pc)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.RadioButton) activity.findViewById(R.id.wizard_tcp)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();
    }

    @Test
    public void wizardStoresTheConnectionAndOpensTheScanner() throws Exception {
        WizardStartActivity activity = Robolectric.buildActivity(WizardStartActivity.class).setup().get();
        toTcpConnectionStep(activity);
        ((TextView) activity.findViewById(R.id.wizard_name)).setText("127.0.0.1");
        ((TextView) activity.findViewById(R.id.wizard_port)).setText("9100");
        // After name and port, the next step offers the use-always checkbox. Checking it before
        // the last click is what the later isAskForSettings() false checks.
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.CheckBox) activity.findViewById(R.id.wizard_use_always)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();

        // A fresh DeviceSettings reads back what the wizard stored: a TCP client on port 9100 with
        // no further asking. The scanner activity must be the one started next.
        DeviceSettings settings = new DeviceSettings(activity);
        assertEquals(ConnectionType2.TCP_CLIENT, settings.getConnectionType());
        assertEquals(9100, settings.getTcpPort());
        assertFalse(settings.isAskForSettings());
        assertEquals(BarcodeScannerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wizardKeepsTheConnectionStepForAPortOutOfRange() {
        ActivityController<WizardStartActivity> controller = Robolectric.buildActivity(WizardStartActivity.class).setup();
        WizardStartActivity activity = controller.get();
        toTcpConnectionStep(activity);
        // The port shown before editing is kept so it can be compared after the activity is
        // recreated.
        String port = ((TextView) activity.findViewById(R.id.wizard_port)).getText().toString();
        ((TextView) activity.findViewById(R.id.wizard_name)).setText("127.0.0.1");
        ((TextView) activity.findViewById(R.id.wizard_port)).setText("70000");
        // 70000 is above the TCP maximum of 65535, so "next" is refused and the step label still
        // reads CONNECTION_SETTINGS.
        activity.findViewById(R.id.wizard_next).performClick();
        assertEquals("CONNECTION_SETTINGS", ((TextView) activity.findViewById(R.id.wizard_step)).getText().toString());

        // nothing was stored: the step shown again after a restart has the old port
        activity = controller.recreate().get();
        // Idling after recreate() lets the wizard restore its step before the port field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(port, ((TextView) activity.findViewById(R.id.wizard_port)).getText().toString());
    }

    @Test
    public void askForSettingsShowsTheWizardBeforeScanning() {
        Application app = RuntimeEnvironment.getApplication();
        // LAST_VERSION_CODE is set to the running version code before create(). With that,
        // create() alone must start the wizard and leave the scanner finishing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("LAST_VERSION_CODE", ((TApplication) app).getVersionCode()).commit();
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).create().get();
        assertEquals(WizardStartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void credentialsShowTheDeviceAndHashedIds() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "0123456789abcdef");
        CredentialsInformationActivity activity = Robolectric.buildActivity(CredentialsInformationActivity.class)
                .setup().get();
        // The 16 hex digits of ANDROID_ID are shown upper-cased in four groups of four, so
        // "0123456789abcdef" becomes "0123-4567-89AB-CDEF". The hashed id only has to match the
        // same four-group hex shape after a label ending in ": ".
        assertEquals(activity.getString(R.string.credentials_device_id, "0123-4567-89AB-CDEF"),
                ((TextView) activity.findViewById(R.id.credentials_device_id)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.credentials_hashed_id)).getText().toString().matches(
                ".*: \\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}"));
    }

    @Test
    public void demoJammerWaitsThenShowsItsDialogAndCancelEndsIt() throws Exception {
        DemoJammerActivity activity = Robolectric.buildActivity(DemoJammerActivity.class).setup().get();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes after a delay. The loop sleeps 100 ms and idles the looper up
        // to 100 times, about 10 s at most, until the dialog is gone.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notice must be a different dialog from the progress one. Cancelling it and idling
        // the looper makes the activity finish.
        assertTrue(notice != progress && notice.isShowing());
        notice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsScreenBindsTheScannerPreferencesAndListsTheExternalScanners() throws Exception {
        // Another scanner app answers the scan intent; the device has a camera
        Application app = RuntimeEnvironment.getApplication();
        // A ResolveInfo for another exported activity is registered for the ZXing SCAN intent, and
        // camera "0" is added. This gives the screen the app's own scanner and one external
        // scanner to list.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.scanner";
        other.activityInfo.name = "org.example.scanner.Scan";
        other.activityInfo.exported = true;
        other.nonLocalizedLabel = "Other scanner";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), other);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0",
                ShadowCameraCharacteristics.newCameraCharacteristics());
        // Statics are reset after the package manager and camera are set up, so
        // ScanTargetRegistry.getInstance builds its list with both of them present.
        resetStatics();
        // The key joins the package name and the activity name with '@'.
        String otherKey = "org.example.scanner@org.example.scanner.Scan";
        // The registry can lack the key at first, so this polls up to 100 times at 50 ms each
        // until findByKey returns it.
        for (int i = 0; i < 100 && ScanTargetRegistry.getInstance(app).findByKey(otherKey) == null; i++) {
            Thread.sleep(50);
        }
        // These values are stored before the screen is built so that it shows them: the external
        // scanner, batch mode on with a 2500 ms pause, auto focus off, ISO-8859-1 as the charset
        // and a history size of 50.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ZXING_CAMERA_SCANNER", otherKey)
                .putBoolean("ZXING_BATCH_ENABLED", true).putString("ZXING_BATCH_PAUSE", "2500")
                .putBoolean("ZXING_AUTO_FOCUS_ENABLED", false).putString("ZXING_DEFAULT_CHARSET", "ISO-8859-1")
                .putString("ZXING_HISTORY_SIZE", "50").commit();

        ScannerSettingsActivity screen = Robolectric.buildActivity(ScannerSettingsActivity.class).setup().get();
        ListPreference scanner = (ListPreference) screen.findPreference("ZXING_CAMERA_SCANNER");
        // The entries list the app's own name first and then the external scanner's label.
        assertEquals(java.util.Arrays.asList(app.getString(R.string.app_name), "Other scanner"),
                java.util.Arrays.asList(scanner.getEntries()));
        assertEquals(otherKey, scanner.getValue());
        assertTrue(scanner.isEnabled());
        Preference advanced = screen.findPreference("ZXING_CAMERA_SCANNER_ADVANCED");
        // While the external scanner is chosen, the advanced settings are disabled.
        assertFalse(advanced.isEnabled());
        assertTrue(((CheckBoxPreference) screen.findPreference("ZXING_BATCH_ENABLED")).isChecked());
        // The stored strings "2500" and "50" appear in the summaries formatted as a long and an
        // int.
        assertEquals(app.getString(R.string.zxing_batch_pause_summary, 2500L),
                screen.findPreference("ZXING_BATCH_PAUSE").getSummary());
        assertFalse(((CheckBoxPreference) screen.findPreference("ZXING_AUTO_FOCUS_ENABLED")).isChecked());
        assertEquals("ISO-8859-1", ((ListPreference) screen.findPreference("ZXING_DEFAULT_CHARSET")).getValue());
        assertEquals(app.getString(R.string.zxing_history_size_summary, 50),
                screen.findPreference("ZXING_HISTORY_SIZE").getSummary());

        // Choosing the app's own scanner tells of the change and offers its advanced settings
        assertTrue(scanner.getOnPreferenceChangeListener()
                .onPreferenceChange(scanner, app.getString(R.string.zxing_default_scanner)));
        // Choosing the app's own scanner through the change listener shows a dialog, enables the
        // advanced and flash settings, and gives BarcodePreferences a scanner.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(advanced.isEnabled());
        assertTrue(screen.findPreference("ZXING_FLASH_ENABLED").isEnabled());
        assertNotNull(BarcodePreferences.getInstance(app).getScanner());

        // The chosen bar-code formats are the ones the scanner decodes
        ((MultiSelectListPreference) screen.findPreference("ZXING_BARCODE_2D_LIST"))
                .setValues(java.util.Collections.singleton("QR_CODE"));
        // With only QR_CODE chosen among the 2D formats, the decode set read back from the context
        // holds QR_CODE alone, so no other format adds to it from this start state.
        assertEquals(java.util.Collections.singletonList(BarcodeFormat.QR_CODE),
                new java.util.ArrayList<>(BarcodePreferences.fromContext(screen).getDecodeFormats()));
    }
}
