/*
 * Robolectric tests of the Bluetooth device layer run against a real BluetoothService that
 * Robolectric binds: the licence answer taken from the service, reloading the configured
 * datasource, and suspension after repeated connection failures. They also cover raw mode
 * switching the data fields on the device preference screen. bindService makes every binding of
 * the application receive that service's binder. Recorder collects the callback events, so a test
 * can wait until the service has reported on its datasource.
 */
package com.milerio.android.getblue.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.milerio.android.R;
import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.bluescanner.full.ApplicationFull;
import com.milerio.android.getblue.preference.GetBluePreferences;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.getblue.android.connection.BluetoothConnection;
import com.milerio.getblue.android.service.Datasource;

import java.util.ArrayList;
import java.util.List;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceTest extends FreshApp {

    /** The full edition with a logout requested: its licence comes from the service. */
    public static final class LogoutApp extends ApplicationFull {
        @Override
        public boolean isLogoutRequested() {
            return true;
        }
    }

    /** A screen for the device preferences. */
    public static final class Screen extends PreferenceActivity {
    }

    /** Records the events a device passes on. */
    static final class Recorder implements DeviceCallback {
        /**
         * Callbacks that carry an id record it as a boxed long, which is why
         * contains(getCreationTime()) can match. State changes record the new DeviceState, and
         * licence messages and Bluetooth restarts record nothing.
         */
        final List<Object> events = new ArrayList<Object>();

        public void onStateChanged(Datasource source, DeviceState newState, String message) { events.add(newState); }
        public void onStateChanged(long id, int progress) { events.add(id); }
        public void onDetail(long id, int a, int b, int c, String message) { events.add(id); }
        public void onStatus(long id, int error, String message) { events.add(id); }
        public void onMessage(long id, String filename) { events.add(id); }
        public void onDataSourceEvent(long id, String event, boolean opened, String message) { events.add(id); }
        public void onDataReceived(long id, byte[] buffer, int offset, int length) { events.add(id); }
        public void onLicenseMessage(String message) { }
        public void onBluetoothRestarted() { }
        public void onInfo(long id, int type, String message) { events.add(id); }
        public void onWarning(long id, int type, String message) { events.add(id); }
    }

    /** Robolectric hands bindService the real service's binder. */
    private static BluetoothService bindService(Application app) {
        // setupService creates the service. Its onBind(null) binder is registered for the
        // service's component, so binding by that name reaches this instance.
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        return service;
    }

    @Test
    @Config(application = LogoutApp.class)
    public void deviceLicenseTakesTheServiceAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        bindService(app);
        LicenseInfo manager = ((LogoutApp) app).getLicenseManager();

        manager.setLicenseData("ABCD-1234");
        // Idling runs the work the call left on the main looper before expiration and detail are
        // read. -2 with "Unexpected error" is the answer the bound service gives here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-2, manager.getExpiration());
        assertEquals("Unexpected error", manager.getDetail());
    }

    @Test
    public void deviceReloadsTheConfiguredDatasourceAndSuspendsAfterTheTimeout() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = bindService(app);
        BluetoothConnection configured = new BluetoothConnection();
        configured.setName("scanner");
        configured.setAddress("00:11:22:33:44:55");
        // An enabled BLUETOOTH datasource with this address is saved before the device is built.
        // After registerCallback and an idle, the service holds exactly that one datasource.
        new DevicePreferences(app).saveDataSource("BLUETOOTH", true, configured);

        BluetoothDevice device = new BluetoothDevice((GetBlueDeviceApplication) app);
        Recorder recorder = new Recorder();
        device.registerCallback(recorder);
        shadowOf(Looper.getMainLooper()).idle();

        Datasource[] sources = service.getDatasources();
        assertEquals(1, sources.length);
        assertEquals("00:11:22:33:44:55", ((BluetoothConnection) sources[0]).getDeviceAddress());
        // the service reports on the datasource from its own threads
        for (int i = 0; i < 100 && !recorder.events.contains(sources[0].getCreationTime()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The event list goes into the failure message so that a miss shows what did arrive.
        assertTrue(recorder.events.toString(), recorder.events.contains(sources[0].getCreationTime()));

        // connection failures (102) of another datasource don't suspend this device
        long id = sources[0].getCreationTime();
        // With a timeout of "0", two failures 5 ms apart for id + 1 still leave the device
        // enabled, because that id is not this device's datasource.
        new ConvertingPreferences(app).putValue(GetBluePreferences.BLUETOOTH_DEVICE_TIMEOUT_KEY, "0");
        device.onInfo(id + 1, 102, "");
        Thread.sleep(5);
        device.onInfo(id + 1, 102, "");
        assertTrue(new DevicePreferences(app).isBluetoothDeviceEnabled());
        // its own failures suspend it 2 s after the first, however often they come
        new ConvertingPreferences(app).putValue(GetBluePreferences.BLUETOOTH_DEVICE_TIMEOUT_KEY, "2");
        // With a timeout of "2", failures come at about 0, 1.1 and 2.2 s. The last one falls past
        // 2 s after the first, so the device is disabled in DevicePreferences by then.
        device.onStatus(id, 0, "");
        device.onInfo(id, 102, "");
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1100);
            device.onInfo(id, 102, "");
        }
        assertFalse(new DevicePreferences(app).isBluetoothDeviceEnabled());
    }

    @Test
    public void rawModeTogglesTheDataFields() {
        PreferenceActivity activity = Robolectric.buildActivity(Screen.class).setup().get();
        // The preference XML is added to the empty Screen first. bindPreferences then wires
        // listeners onto the screen it finds.
        activity.addPreferencesFromResource(R.xml.device_preferences);
        PreferenceScreen screen = activity.getPreferenceScreen();
        new DevicePreferences(activity).bindPreferences(screen);
        Preference timeout = screen.findPreference(GetBluePreferences.DATA_TIMEOUT_KEY);
        CheckBoxPreference rawMode = (CheckBoxPreference) screen.findPreference(GetBluePreferences.RAW_MODE_KEY);
        assertTrue(timeout.isEnabled());

        rawMode.setChecked(true);
        // setChecked alone does not switch the other fields, so the click listener is called by
        // hand. With raw mode on, it disables the data timeout and separator; with raw mode off,
        // the timeout is enabled again.
        rawMode.getOnPreferenceClickListener().onPreferenceClick(rawMode);
        assertFalse(timeout.isEnabled());
        assertFalse(screen.findPreference(GetBluePreferences.DATA_SEPARATOR_KEY).isEnabled());

        rawMode.setChecked(false);
        rawMode.getOnPreferenceClickListener().onPreferenceClick(rawMode);
        assertTrue(timeout.isEnabled());

        // The timeout's change listener rejects an empty value and accepts "200".
        assertFalse(timeout.getOnPreferenceChangeListener().onPreferenceChange(timeout, ""));
        assertTrue(timeout.getOnPreferenceChangeListener().onPreferenceChange(timeout, "200"));
    }
}
