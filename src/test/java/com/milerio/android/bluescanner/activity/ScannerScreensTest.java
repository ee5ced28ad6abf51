package com.milerio.android.bluescanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.bluescanner.ConnectionType2;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.zxing.client.android.barcode.BarcodeHistory;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest {

    @After
    public void tearDown() throws Exception {
        BarcodeScannerActivityTest.resetStatics();
    }

    private static BarcodeHistory history() {
        new DeviceSettings(RuntimeEnvironment.getApplication());
        return DeviceSettings.getSharedWatcher().getHistory();
    }

    @Test
    public void firstListingAfterStartKeepsTheOldestRow() throws Exception {
        BarcodeHistory history = history();
        history.insert("", "first", "", 1L, null, null);
        history.insert("", "second", "", 2L, null, null);
        BarcodeScannerActivityTest.resetStatics();

        RowEnumeration rows = history().listAll(true);
        assertEquals("first", ((BarcodeItem) rows.nextElement()).getText(false));
        rows.close();
    }

    @Test
    public void historyListsDeletesOneAndClearsAll() throws Exception {
        BarcodeHistory history = history();
        history.insert("", "sent", "", 1L, null, 2L);
        BarcodeItem unsent = history.insert("", "unsent", "", 3L, null, null);
        BarcodeHistoryActivity activity = Robolectric.buildActivity(BarcodeHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView sentTime = list.getAdapter().getView(1, null, list).findViewById(R.id.history_sent_time);
        assertEquals(activity.getString(R.string.sent_time, BarcodeHistoryActivity.DATE_FORMAT.format(2L)),
                sentTime.getText().toString());

        activity.clear(unsent.getBarcodeId());
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.history_clear_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void wizardStoresTheConnectionAndOpensTheScanner() throws Exception {
        WizardStartActivity activity = Robolectric.buildActivity(WizardStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.RadioButton) activity.findViewById(R.id.wizard_pc)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.RadioButton) activity.findViewById(R.id.wizard_tcp)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();
        ((TextView) activity.findViewById(R.id.wizard_name)).setText("127.0.0.1");
        ((TextView) activity.findViewById(R.id.wizard_port)).setText("9100");
        activity.findViewById(R.id.wizard_next).performClick();
        ((android.widget.CheckBox) activity.findViewById(R.id.wizard_use_always)).setChecked(true);
        activity.findViewById(R.id.wizard_next).performClick();

        DeviceSettings settings = new DeviceSettings(activity);
        assertEquals(ConnectionType2.TCP_CLIENT, settings.getConnectionType());
        assertEquals(9100, settings.getPollInterval());
        assertFalse(settings.isAutoStart());
        assertEquals(BarcodeScannerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askForSettingsShowsTheWizardBeforeScanning() {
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
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice != progress && notice.isShowing());
        notice.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
