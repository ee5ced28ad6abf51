/*
 * Covers BarcodeScannerActivity and the screens it opens: history, settings and password, scan
 * status, manual input, the web-view settings button and the GS1 field list. Each test first calls
 * settings, which binds the real BluetoothService and commits preferences. It then builds the
 * activity, and for TCP uses the loopback socket pc as the PC. Camera frames come from the
 * CaptureExampleActivityTest helpers. Connection and sending run off the main thread, so results
 * are awaited with idleUntil, which alternates sleeping and idling the main looper; read waits for
 * exact byte counts with a timeout.
 */
package com.milerio.android.bluescanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.milerio.android.EncodedPreferenceStore;
import com.milerio.android.FreshApp;
import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.preference.CommonPreferencesFilter;
import com.milerio.android.util.IdResources;
import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.ProgressTaskDialog;
import com.milerio.android.getblue.device.DeviceState;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.zxing.client.android.activity.CaptureExampleActivityTest;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest extends FreshApp {

    /**
     * A new listener on a free loopback port for every test, opened in setUp and closed in
     * tearDown; some tests also close it themselves earlier.
     */
    private ServerSocket pc;

    /** Robolectric binds the real service only when it is given. */
    static void settings(String serviceType, int port) {
        // Also turns off the settings question and stores the current version code so the scanner
        // opens directly. The port goes in as a string; tests that need no network pass "LOCAL"
        // and 0.
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's lifecycle, and its binder is registered for the
        // BluetoothService component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                Robolectric.setupService(BluetoothService.class).onBind(new Intent(app, BluetoothService.class)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BLUESCANNER.SERVICE_TYPE", serviceType)
                .putString("BLUESCANNER.HOST_NAME", "127.0.0.1").putString("BLUESCANNER.TCP_PORT", "" + port)
                .putBoolean("BLUESCANNER.ASK_FOR_SETTINGS", false)
                .putInt("LAST_VERSION_CODE", ((TApplication) app).getVersionCode()).commit();
    }

    @Before
    public void setUp() throws Exception {
        pc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
    }

    private static String status(BarcodeScannerActivity activity) {
        return ((TextView) activity.findViewById(R.id.scan_status)).getText().toString();
    }

    /**
     * Loops because one read can return fewer bytes than asked. After 10 seconds without data the
     * socket throws SocketTimeoutException.
     */
    private static String read(Socket socket, int length) throws Exception {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        byte[] data = new byte[length];
        for (int n = 0; n < length; ) {
            n += in.read(data, n, length - n);
        }
        return new String(data);
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 seconds. The condition is checked before each sleep, so a
     * condition already true costs no wait. Time running out ends the loop silently and leaves the
     * failure to the assertion that follows.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scannedFrameIsShownStoredAndSentToThePc() throws Exception {
        settings("TCP_CLIENT", pc.getLocalPort());
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // Blocks until the activity's TCP client connects to the listener.
        Socket peer = pc.accept();
        // First waits for any status starting with "Connected", then checks the exact text,
        // TCP_ENDPOINT_READY formatted with "TCP".
        idleUntil(() -> status(activity).startsWith("Connected"));
        assertEquals(activity.getString(R.string.TCP_ENDPOINT_READY, "TCP"), status(activity));

        // Gets the camera from the activity's controller and feeds it one frame encoding
        // "4711-ABC" as CODE_128.
        CaptureExampleActivityTest.feed(CaptureExampleActivityTest.camera(CaptureExampleActivityTest.controller(activity, activity.getSurfaceView())),
                CaptureExampleActivityTest.frame("4711-ABC", BarcodeFormat.CODE_128));

        assertEquals("4711-ABC", ((TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());
        // Reads 8 bytes, the length of "4711-ABC".
        assertEquals("4711-ABC", read(peer, 8));
        // The first row from listAll(true) must be this scan; the enumeration is closed after use.
        RowEnumeration rows = DeviceSettings.getSharedDatabase().getHistory().listAll(true);
        assertEquals("4711-ABC", ((BarcodeItem) rows.nextElement()).getText(false));
        rows.close();
        peer.close();
        // With both ends closed, the status must change to TCP_ENDPOINT_UNAVAILABLE.
        pc.close();
        idleUntil(() -> status(activity).equals(activity.getString(R.string.TCP_ENDPOINT_UNAVAILABLE)));
        assertEquals(activity.getString(R.string.TCP_ENDPOINT_UNAVAILABLE), status(activity));
    }

    @Test
    public void historyResendsTheUnsentCodesOffTheUiThreadAndRemembersAutomaticSending() throws Exception {
        settings("TCP_CLIENT", pc.getLocalPort());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Socket peer = pc.accept();
        idleUntil(() -> status(scanner).startsWith("Connected"));
        // A history entry that has not been sent yet, which the send button must pick up.
        DeviceSettings.getSharedDatabase().getHistory().insert("", "RESEND-1", "", 1L, null, null);
        scanner.findViewById(R.id.history_button).performClick();
        // The history screen is built from the intent the scanner started.
        BarcodeHistoryActivity history = Robolectric.buildActivity(BarcodeHistoryActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        TextView result = history.findViewById(R.id.history_status);

        history.findViewById(R.id.history_send_button).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) question.findViewById(R.id.automatic_send_checkbox)).setChecked(true);
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The result text stays empty until the sending, run off the UI thread, reports back.
        idleUntil(() -> result.getText().length() > 0);
        assertEquals("RESEND-1", read(peer, 8));
        assertEquals(history.getString(R.string.barcodes_sent, 1), result.getText().toString());
        RowEnumeration rows = DeviceSettings.getSharedDatabase().getHistory().listAll(true);
        // Sending stamps the row with a sent time, which keeps it out of the next send.
        assertTrue(((BarcodeItem) rows.nextElement()).getSentTime() != null);
        rows.close();

        // The choice is remembered: no question, and the sent code goes no more
        history.findViewById(R.id.history_send_button).performClick();
        // No question now: the newest dialog is the progress dialog of the send.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressTaskDialog);
        // Zero codes sent, because RESEND-1 already has its sent time.
        idleUntil(() -> result.getText().toString().equals(history.getString(R.string.barcodes_sent, 0)));
        assertEquals(history.getString(R.string.barcodes_sent, 0), result.getText().toString());
        peer.close();
    }

    @Test
    public void statusFollowsTheConnectionAndARefusedOneShowsItsError() throws Exception {
        // Keeps the port number but closes the listener, so nothing accepts on it.
        int refused = pc.getLocalPort();
        pc.close();
        settings("TCP_CLIENT", refused);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        idleUntil(() -> status(activity).equals(activity.getString(R.string.TCP_ENDPOINT_UNAVAILABLE)));
        assertEquals(activity.getString(R.string.TCP_ENDPOINT_UNAVAILABLE), status(activity));

        // Sending while the endpoint is unavailable must set the status to the literal "Send data
        // failed".
        activity.sendScan("0815");
        idleUntil(() -> status(activity).equals("Send data failed"));
        assertEquals("Send data failed", status(activity));
    }

    @Test
    public void manualInputSendsTheTypedCodeAndAnEmptyFieldKeepsOkDisabled() throws Exception {
        // "LOCAL" with port 0 opens no socket.
        settings("LOCAL", 0);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        activity.findViewById(R.id.manual_input_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts disabled because the field is empty.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText("MANUAL-1");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RowEnumeration rows = DeviceSettings.getSharedDatabase().getHistory().listAll(true);
        assertEquals("MANUAL-1", ((BarcodeItem) rows.nextElement()).getText(false));
        rows.close();
        // After sending, the field is cleared for the next code.
        assertEquals("", field.getText().toString());
        assertNotEquals("Send data failed", status(activity));
        // a state of no known data source (none on the device) is passed on as unavailable
        BlueBarcodeManager manager = new BlueBarcodeManager(activity, false);
        manager.setListener(activity);
        manager.onStateChanged((com.milerio.getblue.android.service.Datasource) null, DeviceState.CONNECTED, null);
        assertEquals("UNAVAILABLE", status(activity));
        manager.dispose();
    }

    @Test
    public void webButtonShowsThePressedPageOnTouchAndOpensTheSettingsOnRelease() throws Exception {
        settings("LOCAL", 0);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        WebView button = activity.findViewById(R.id.settings_web_button);
        // The page in its released state, kept for comparison after the release.
        String up = page(button);
        assertTrue(up.contains(activity.getString(R.string.scan_settings)));

        // the pressed page has the pressed text colour, the border colour
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Masking drops the alpha byte and %06x writes six lowercase hex digits: 0xFF336699 gives
        // "color: #336699".
        assertTrue(page(button).contains(String.format("color: #%06x", activity.getColor(R.color.border) & 0xffffff)));
        // Pressing alone starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Release restores the released page exactly and only then starts ScannerSettingsActivity.
        assertEquals(up, page(button));
        assertEquals(ScannerSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gs1DataMatrixAndQrCodesShowTheirFieldsInTheAiListAndStayOnTheDevice() throws Exception {
        settings("LOCAL", 0);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        Camera camera = CaptureExampleActivityTest.camera(
                CaptureExampleActivityTest.controller(activity, activity.getSurfaceView()));
        // The same GS1 data with compact Data Matrix hints is encoded once as DATA_MATRIX and once
        // as QR_CODE.
        Map<EncodeHintType, Object> gs1 = new EnumMap<>(EncodeHintType.class);
        gs1.put(EncodeHintType.GS1_FORMAT, true);
        gs1.put(EncodeHintType.DATA_MATRIX_COMPACT, true);
        for (BarcodeFormat format : new BarcodeFormat[] {BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE}) {
            // Restarting before each frame lets the second format be decoded as well.
            activity.restartScan();
            CaptureExampleActivityTest.feed(camera, CaptureExampleActivityTest.frame("010950110102091710ABC123", format, gs1));

            ListView list = activity.findViewById(R.id.ai_list);
            // The format name labels the failure, and the list must hold two fields.
            assertEquals(format.name(), 2, list.getAdapter().getCount());
            android.view.View first = list.getAdapter().getView(0, null, list);
            // The first field must be AI 01 with the 14 characters that follow it as its label.
            assertEquals("AI: 01", ((TextView) first.findViewById(R.id.ai_code)).getText().toString());
            assertEquals("09501101020917", ((TextView) first.findViewById(R.id.ai_label)).getText().toString());
        }
        // Nothing is sent, because the service is LOCAL.
        assertNotEquals("Send data failed", status(activity));
    }

    /** The page a web-view button shows; plain data would end at the '#' of its first colour. */
    private static String page(WebView button) throws Exception {
        // Base64 decoding uses flags 0, Base64.DEFAULT, and the bytes are read as UTF-8.
        assertEquals("base64", shadowOf(button).getLastLoadData().encoding);
        return new String(android.util.Base64.decode(shadowOf(button).getLastLoadData().data, 0), "UTF-8");
    }

    /** A tap on a web-view button. */
    private static void tap(WebView button) {
        // Press and release at the same point, as a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void scannerSettingsReachTheCommonEntries() throws Exception {
        settings("LOCAL", 0);
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        tap(scanner.findViewById(R.id.settings_web_button));
        ScannerSettingsActivity screen = Robolectric.buildActivity(ScannerSettingsActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();

        // Each common entry must be present and have a click listener; findPreference returning
        // null fails with a NullPointerException.
        for (String key : new String[] {CommonPreferencesFilter.MANUAL, CommonPreferencesFilter.VIDEOS,
                CommonPreferencesFilter.WELCOME, CommonPreferencesFilter.LICENSE, CommonPreferencesFilter.SYSTEM_ID,
                CommonPreferencesFilter.PASSWORD}) {
            assertNotNull(key, screen.findPreference(key).getOnPreferenceClickListener());
        }
    }

    @Test
    public void storedPasswordIsAskedForBeforeTheSettingsOpen() throws Exception {
        settings("LOCAL", 0);
        // A stored password makes the settings button open SettingsPasswordActivity first.
        EncodedPreferenceStore.getInstance(RuntimeEnvironment.getApplication()).store("secret");
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        tap(scanner.findViewById(R.id.settings_web_button));
        Intent ask = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SettingsPasswordActivity.class.getName(), ask.getComponent().getClassName());
        // setup shows the password dialog, which is fetched as the newest alert dialog.
        Robolectric.buildActivity(SettingsPasswordActivity.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = dialog.findViewById(IdResources.password);

        // A wrong password must not let the scanner start anything.
        password.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(scanner).getNextStartedActivity());

        password.setText("secret");
        // Only the correct password, followed by idling the looper, leads the scanner to start
        // ScannerSettingsActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScannerSettingsActivity.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
