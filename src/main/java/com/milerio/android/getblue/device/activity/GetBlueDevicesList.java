/*
 * Activity that, on a fresh start, asks through a prompt dialog whether to search for a device or
 * to wait for one to connect. Searching passes through a start dialog whose listeners begin
 * discovery; the results fill the list adapter. Tapping an entry builds a BluetoothConnection with
 * that device's name and address, while waiting builds a server connection instead. Either choice
 * is saved as the BLUETOOTH datasource and ends the activity, with RESULT_OK only when the save
 * succeeded.
 */
package com.milerio.android.getblue.device.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milerio.android.R;
import com.milerio.android.getblue.device.DevicePreferences;
import com.milerio.bluetooth.RemoteDevice;
import com.milerio.getblue.android.connection.BluetoothConnection;

/**
 * Lets the user pick the Bluetooth device of the application: either a device found by a
 * discovery, or any device connecting to this one. The choice is stored as the IN-BLUETOOTH
 * datasource.
 */
public final class GetBlueDevicesList extends Activity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    static final String TAG = "GetBlueDevicesList";

    private static final int PROMPT_DIALOG = 1;

    private static final int START_DIALOG = 2;

    final Handler handler = new GetBlueDevicesListHandler(this);

    final DeviceDiscovery bluetoothService = new DeviceDiscovery();

    DeviceListAdapter devicesAdapter;

    View scanButton;

    ListView devicesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_list);

        scanButton = findViewById(R.id.devices_scan);
        scanButton.setOnClickListener(this);
        devicesAdapter = new DeviceListAdapter(this, this);
        devicesListView = (ListView) findViewById(R.id.devices_list);
        devicesListView.setAdapter(devicesAdapter);
        devicesListView.setOnItemClickListener(this);

        // The prompt opens only on a fresh start; after recreation, Android restores any managed
        // dialog that was showing.
        if (savedInstanceState == null) {
            showDialog(PROMPT_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Any other id, which in practice is START_DIALOG, builds the confirmation that starts a
        // search.
        if (id == PROMPT_DIALOG) {
            builder.setTitle(R.string.devices_list_title)
                    .setAdapter(new GetBlueDevicesListHeaderAdapter(this),
                            new GetBlueDevicesListPromptListener(this))
                    .setNegativeButton(android.R.string.cancel,
                            new GetBlueDevicesListDismissListener(this));
        } else {
            builder.setMessage(R.string.devices_list_start)
                    .setPositiveButton(android.R.string.ok,
                            new GetBlueDevicesListStartServiceListener(this))
                    .setNegativeButton(android.R.string.cancel,
                            new GetBlueDevicesListFinishListener(this));
        }
        return builder.create();
    }

    /**
     * The first option searches for devices; the second stores a datasource that waits for any
     * device to connect.
     */
    void onOptionSelected(boolean first) {
        // The search option does not store anything yet; storing happens later, when the user taps
        // a found device.
        if (first) {
            showDialog(START_DIALOG);
        } else {
            // The server is started with the service name from resources and stored at once,
            // before any device has connected.
            final BluetoothConnection server = new BluetoothConnection();
            server.startServer(getString(R.string.bluetooth_service_name));
            store(server);
        }
    }

    /**
     * Ends the busy state of a search: the progress indicator goes off, and the scan button and
     * list are enabled again.
     */
    void onScanCompleted() {
        setProgressBarIndeterminateVisibility(false);
        scanButton.setEnabled(true);
        devicesListView.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // A rescan starts from an empty list, so devices from the previous discovery do not
        // remain.
        devicesAdapter.clear();
        showDialog(START_DIALOG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final RemoteDevice device = devicesAdapter.getItem(position);
        final BluetoothConnection connection = new BluetoothConnection();
        connection.setName(device.getName());
        connection.setAddress(device.getAddress());
        store(connection);
    }

    private void store(BluetoothConnection connection) {
        // A failed save still finishes the activity and leaves Android's default result,
        // RESULT_CANCELED, for the caller.
        if (new DevicePreferences(this).saveDataSource("BLUETOOTH", true, connection)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
