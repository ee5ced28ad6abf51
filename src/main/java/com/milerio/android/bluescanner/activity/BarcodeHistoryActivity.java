/*
 * Takes the history from the shared database and shows it through BarcodeHistoryAdapter. A long
 * click asks before deleting one code, and the clear button asks before deleting all. The send
 * button sends unsent codes at once when the manual preference is false; otherwise it asks first,
 * and the dialog's listener can record the choice through setAutomaticSend. Sending runs as a
 * SendTask behind a ProgressTaskDialog and ends in onSent. Every change closes and reloads the
 * adapter so the list matches the database.
 */
package com.milerio.android.bluescanner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.ProgressTaskDialog;
import com.milerio.android.bluescanner.settings.BlueScannerSettings;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.zxing.client.android.barcode.BarcodeHistory;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import java.text.DateFormat;

/**
 * Lists the stored bar codes; deletes one or all, and sends the unsent ones again.
 */
public class BarcodeHistoryActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * One formatter shared by all instances, using the default locale's date and time style.
     */
    static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

    /**
     * Read from the shared database in onCreate and used by clear.
     */
    BarcodeHistory history;

    private BarcodeHistoryAdapter adapter;
    private ConvertingPreferences preferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        preferences = new ConvertingPreferences(this);
        // Built only for its side effects; the instance is not kept.
        new DeviceSettings(this);
        history = DeviceSettings.getSharedDatabase().getHistory();

        adapter = new BarcodeHistoryAdapter(this);
        final ListView list = (ListView) findViewById(R.id.history_list);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(this);
        findViewById(R.id.history_send_button).setOnClickListener(this);
        findViewById(R.id.history_clear_button).setOnClickListener(this);
        // First load; clear and onSent later close and reload again.
        adapter.reload();
    }

    @Override
    protected void onDestroy() {
        adapter.close();
        super.onDestroy();
    }

    /**
     * Deletes the bar code with the given id, or all of them for null.
     */
    final void clear(final Long barcodeId) {
        try {
            // A boxed Long is taken so that null can mean every code.
            if (barcodeId == null) {
                history.clearAll();
            } else {
                history.deleteById(barcodeId.longValue());
            }
        } catch (Exception e) {
            TApplication.logError("Error while deleting bar codes", e);
        }
        // The adapter is closed before reloading so the old data is released first.
        adapter.close();
        adapter.reload();
    }

    /**
     * Remembers whether unsent codes go without asking, then sends them.
     */
    final void setAutomaticSend(final boolean automatic) {
        // The stored flag is the inverse. For example, automatic true stores manual false, so the
        // next send-button click sends without asking.
        preferences.putBoolean2(BlueScannerSettings.manual, !automatic);
        sendUnsent();
    }

    /**
     * Sends the unsent codes off the UI thread; the status shows the result.
     */
    private void sendUnsent() {
        // The manager is built with true here, while the scanner screen builds its own with false.
        final SendTask task = new SendTask(this, new BlueBarcodeManager(this, true));
        new ProgressTaskDialog(this, task).show();
    }

    /**
     * Called by SendTask on the UI thread when sending has ended.
     */
    final void onSent(final String statusMessage) {
        ((TextView) findViewById(R.id.history_status)).setText(statusMessage);
        adapter.close();
        adapter.reload();
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.history_send_button) {
            // manual defaults to true when it is unset, so the question shows until automatic
            // sending is chosen.
            if (!preferences.getBoolean2(BlueScannerSettings.manual, true)) {
                sendUnsent();
            } else {
                final View question = getLayoutInflater().inflate(R.layout.history_send_dialog, null);
                new AlertDialog.Builder(this).setTitle(R.string.history_send).setView(question)
                        .setPositiveButton(android.R.string.ok, new RememberChoiceListener(this, question))
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        } else {
            // Any other clicked view is treated as the clear button.
            new AlertDialog.Builder(this).setTitle(R.string.history_clear)
                    .setPositiveButton(android.R.string.ok, new ClearAllListener(this))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        final BarcodeItem barcode = adapter.getBarcode(position);
        // With no bar code at that position, false leaves the long click unconsumed.
        if (barcode == null) {
            return false;
        }
        // The dialog shows the item's getText(true) so the user sees which code will be deleted.
        new AlertDialog.Builder(this).setTitle(R.string.history_delete).setMessage(barcode.getText(true))
                .setPositiveButton(android.R.string.ok, new DeleteItemListener(this, barcode))
                .setNegativeButton(android.R.string.cancel, null).show();
        return true;
    }
}
