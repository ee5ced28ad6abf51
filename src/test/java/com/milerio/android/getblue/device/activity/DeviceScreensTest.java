/*
 * Robolectric tests of three device screens: the device list picking a discovered Bluetooth
 * device, the datasource editor's OK and cancel results, and the device manager's suspension
 * dialog and log. Discovery is simulated with ACTION_FOUND and ACTION_DISCOVERY_FINISHED
 * broadcasts. The manager test binds the real BluetoothService through Robolectric and saves a
 * Bluetooth datasource before the screen starts.
 */
package com.milerio.android.getblue.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.bluescanner.BluetoothService;
import com.milerio.android.getblue.device.DevicePreferences;
import com.milerio.getblue.android.connection.BluetoothConnection;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends FreshApp {

    @Test
    public void devicesListStoresTheDeviceFoundByDiscovery() {
        Application app = RuntimeEnvironment.getApplication();
        // The default adapter is enabled before the list starts, which then opens a prompt with
        // two items.
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        GetBlueDevicesList list = Robolectric.buildActivity(GetBlueDevicesList.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, prompt.getListView().getAdapter().getCount());

        // Clicking the first item and confirming leaves the scan button disabled until
        // ACTION_DISCOVERY_FINISHED arrives.
        shadowOf(prompt).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!list.scanButton.isEnabled());

        android.bluetooth.BluetoothDevice found = org.robolectric.shadows.ShadowBluetoothDevice
                .newInstance("00:11:22:33:44:55");
        // One found device followed by the finish broadcast leaves one row in the adapter and
        // enables the scan button again.
        app.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.scanButton.isEnabled());
        assertEquals(1, list.devicesAdapter.getCount());

        // Clicking that row saves its address as the Bluetooth datasource and finishes the list.
        shadowOf(list.devicesListView).performItemClick(0);
        assertEquals("00:11:22:33:44:55", new DevicePreferences(app).getBluetoothDataSource().getDeviceAddress());
        assertTrue(list.isFinishing());
    }

    @Test
    public void datasourceEditConfirmsOrCancels() {
        // OK finishes the editor with RESULT_OK, and cancel finishes it with RESULT_CANCELED.
        DatasourceEdit ok = Robolectric.buildActivity(DatasourceEdit.class).setup().get();
        ok.findViewById(R.id.datasource_ok).performClick();
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        DatasourceEdit cancel = Robolectric.buildActivity(DatasourceEdit.class).setup().get();
        cancel.findViewById(R.id.datasource_cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    @Test
    public void deviceManagerLogsNewestFirstReconnectsOrDismisses() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.onBind(null));
        BluetoothConnection configured = new BluetoothConnection();
        configured.setName("scanner");
        configured.setAddress("00:11:22:33:44:55");
        new DevicePreferences(app).saveDataSource("BLUETOOTH", true, configured);

        GetBlueDeviceManager manager = Robolectric.buildActivity(GetBlueDeviceManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        manager.connection.setSuspended(false);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView log = manager.findViewById(R.id.device_log);
        // The log puts the newest entry at position 0, and after start-up that entry ends with
        // SUSPENDED.
        assertTrue(log.getAdapter().getItem(0).toString().endsWith("SUSPENDED"));
        // a plain message (no count) shows in the colour of none, as a warning does
        ((DeviceLogAdapter) log.getAdapter()).addMessage("plain");
        // addMessage puts "plain" at position 0, so its view is the one checked.
        TextView plain = (TextView) log.getAdapter().getView(0, null, log);
        assertEquals(manager.getResources().getColor(R.color.log_warning), plain.getCurrentTextColor());

        // The positive button enables the device again, and the newest log entry no longer ends
        // with SUSPENDED.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DevicePreferences(app).isBluetoothDeviceEnabled());
        assertTrue(!log.getAdapter().getItem(0).toString().endsWith("SUSPENDED"));

        manager.connection.setSuspended(false);
        // The negative button leaves the device disabled in DevicePreferences.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!new DevicePreferences(app).isBluetoothDeviceEnabled());

        // The dialog is shown again before its neutral button is clicked, and that click makes the
        // manager finish.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isFinishing());
    }
}
