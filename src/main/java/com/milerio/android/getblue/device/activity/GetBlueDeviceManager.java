/*
 * Activity that listens to the device as a DeviceCallback. It turns state changes, status errors,
 * infos, warnings and license messages into entries of a log list. The log adapter's messages are
 * saved with the instance state and restored on recreation. A SUSPENDED state also opens a dialog
 * with retry, dismiss and action buttons. The callback is registered in onCreate; in onDestroy it
 * is unregistered and the service connection is closed.
 */
package com.milerio.android.getblue.device.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import com.milerio.android.R;
import com.milerio.android.getblue.device.DeviceCallback;
import com.milerio.android.getblue.device.DeviceState;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;
import com.milerio.getblue.android.service.Datasource;

/**
 * Shows the connection log of the configured device, newest first. When the device is suspended
 * it offers to reconnect.
 */
public final class GetBlueDeviceManager extends Activity implements DeviceCallback {

    /**
     * The only dialog id. onCreateDialog ignores the id it receives and always builds this dialog.
     */
    private static final int SUSPENDED_DIALOG = 1;

    private static final String LOG_KEY = "log";

    /**
     * Created and registered in onCreate; onDestroy depends on it being set.
     */
    DeviceConnection connection;

    private DeviceLogAdapter log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manager);

        log = new DeviceLogAdapter(this, this);
        ((ListView) findViewById(R.id.device_log)).setAdapter(log);
        if (savedInstanceState != null) {
            // Only on recreation; a fresh start begins with an empty log.
            log.restoreMessages(savedInstanceState.getParcelableArray(LOG_KEY));
        }

        connection = new DeviceConnection((GetBlueDeviceApplication) getApplication());
        connection.registerCallback(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray(LOG_KEY, log.getMessages());
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before the service connection closes, undoing the registration
        // made in onCreate.
        connection.unregisterCallback(this);
        connection.closeServiceConnection();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android builds a managed dialog once per activity and reuses it on later showDialog
        // calls. Its text is the string of SUSPENDED, the only state that opens it.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.device_manager_title)
                .setMessage(DeviceState.SUSPENDED.toString())
                .setPositiveButton(R.string.device_manager_retry,
                        new GetBlueDeviceManagerRetryListener(this))
                .setNegativeButton(R.string.device_manager_dismiss,
                        new GetBlueDeviceManagerDismissListener(this))
                .setNeutralButton(R.string.device_manager_action,
                        new GetBlueDeviceManagerActionListener(this))
                .create();
    }

    void onDialogConfirmed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStateChanged(Datasource source, DeviceState newState, String message) {
        // Only CONNECTED is logged as a success; every other state, SUSPENDED included, is logged
        // as a warning.
        if (newState == DeviceState.CONNECTED) {
            log.addSuccessMessage(newState.toString());
        } else {
            log.addWarningMessage(newState.toString());
        }
        // SUSPENDED both adds a warning entry and shows the dialog.
        if (newState == DeviceState.SUSPENDED) {
            showDialog(SUSPENDED_DIALOG);
        }
    }

    @Override
    public void onStatus(long id, int error, String message) {
        // A zero code means no error, so successful status reports add no entry; only non-zero
        // codes log their text.
        if (error != 0) {
            log.addErrorMessage(message);
        }
    }

    @Override
    public void onInfo(long id, int type, String message) {
        log.addSuccessMessage(message);
    }

    @Override
    public void onWarning(long id, int type, String message) {
        log.addWarningMessage(message);
    }

    /**
     * Progress, detail, message, datasource, data and Bluetooth-restart events add nothing to this
     * screen.
     */
    @Override
    public void onStateChanged(long id, int progress) {
    }

    @Override
    public void onDetail(long id, int recordCount, int recordSent, int recordToConv, String message) {
    }

    @Override
    public void onMessage(long id, String filename) {
    }

    @Override
    public void onDataSourceEvent(long id, String event, boolean opened, String message) {
    }

    @Override
    public void onDataReceived(long id, byte[] buffer, int offset, int length) {
    }

    @Override
    public void onLicenseMessage(String message) {
        log.addWarningMessage(message);
    }

    @Override
    public void onBluetoothRestarted() {
    }
}
