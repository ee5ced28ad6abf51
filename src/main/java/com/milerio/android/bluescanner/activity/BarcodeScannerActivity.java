/*
 * onCreate sets up the views, the web-view buttons and a receiver for the correct-password
 * broadcast. It may then leave at once for the welcome pages or the setup wizard. Each onResume
 * makes a new BlueBarcodeManager with this activity as listener and starts decoding. onPause drops
 * pending restarts and disposes the manager, so manager is null while paused. A result goes from
 * showResult to sendScan, which stores it and, unless the connection is LOCAL, hands it to the
 * manager. onBarcodeRead then marks it sent or shows the error, and in batch mode a delayed
 * runnable restarts decoding.
 */
package com.milerio.android.bluescanner.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.R;
import com.milerio.android.EncodedPreferenceStore;
import com.milerio.android.TApplication;
import com.milerio.android.activity.PasswordResult;
import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.activity.WelcomeActivity;
import com.milerio.android.bluescanner.ApplicationIdentifierParser;
import com.milerio.android.bluescanner.ConnectionType2;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.SoundPlayer;
import com.milerio.android.bluescanner.webview.ButtonClickListener;
import com.milerio.android.bluescanner.webview.ResourceCentral;
import com.milerio.android.f.ClassNames;
import com.milerio.zxing.client.android.BarcodePreferences;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The scanning screen: decodes camera frames, shows the code and its GS1 fields, stores it in the
 * history and sends it through {@link BlueBarcodeManager}.
 */
public class BarcodeScannerActivity extends ScannerBaseActivity implements ScanCallback, ButtonClickListener,
        View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Set by the wizard when it opens the scanner, so the wizard does not show again at once.
     */
    static final String EXTRA_WIZARD_DONE = "wizard-done";

    private DeviceSettings settings;
    /**
     * Null outside onResume to onPause; sendScan and onPause check for that.
     */
    private BarcodeHistoryController manager;
    private SoundPlayer soundPlayer;
    /**
     * Created with the activity, so it posts to the UI thread. It holds the batch restart
     * runnables that onPause removes.
     */
    private final Handler handler = new Handler();
    /**
     * Opens the settings once the settings password was entered correctly.
     */
    private final BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent's contents are not read; any broadcast matching the filter opens the
            // settings.
            startActivity(new Intent(BarcodeScannerActivity.this, ScannerSettingsActivity.class));
        }
    };

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.scanner);
        settings = new DeviceSettings(this);
        soundPlayer = new SoundPlayer(this);

        findViewById(R.id.history_button).setOnClickListener(this);
        final View manualInput = findViewById(R.id.manual_input_button);
        manualInput.setOnClickListener(this);
        // The manual input button is hidden unless the settings enable it.
        manualInput.setVisibility(settings.isManualInputEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.scan_status).setOnClickListener(this);

        final ResourceCentral colours = ResourceCentral.getInstance();
        ResourceCentral.loadButton((WebView) findViewById(R.id.scan_web_button), getString(R.string.scan_title), 0,
                this, colours.getSecondaryColor(), colours.getBorderColor(), colours.getPrimaryColor(),
                colours.getAccentColor());
        ResourceCentral.loadButton((WebView) findViewById(R.id.settings_web_button),
                getString(R.string.scan_settings), 0, this, colours.getSecondaryColor(), colours.getBorderColor(),
                colours.getPrimaryColor(), colours.getAccentColor());

        // The action is built from PasswordResult's class and its PASSWORD_CORRECT name, so the
        // sender must build the same string.
        final IntentFilter passwordCorrect = new IntentFilter(ClassNames.qualifiedName(PasswordResult.class,
                PasswordResult.PASSWORD_CORRECT.name()));
        // From TIRAMISU on, a runtime receiver needs an export flag. NOT_EXPORTED takes only
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(passwordReceiver, passwordCorrect, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(passwordReceiver, passwordCorrect);
        }

        // The welcome pages come first after an install or an update, then this screen again
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("LAST_VERSION_CODE", -1)
                != ((TApplication) getApplication()).getVersionCode()) {
            // The welcome pages get this class name so they know which screen to open afterwards.
            startActivity(new Intent(this, WelcomeActivity.class).putExtra("main-activity", getClass().getName()));
            // Returning skips the demo and wizard checks. The receiver is already registered, so
            // onDestroy can still unregister it.
            finish();
            return;
        }
        // The demo screen opens on top and onCreate goes on.
        if ((getApplication() instanceof TApplication) && ((TApplication) getApplication()).isDemo()) {
            startActivity(new Intent(this, DemoJammerActivity.class));
        }
        // The setup wizard comes first while the settings ask for it
        if (settings.isAskForSettings() && !getIntent().getBooleanExtra(EXTRA_WIZARD_DONE, false)) {
            // An intent carrying EXTRA_WIZARD_DONE true skips this, so the wizard can open the
            // scanner without sending it straight back.
            startActivity(new Intent(this, WizardStartActivity.class));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new manager each time, because onPause disposes the previous one.
        manager = new BlueBarcodeManager(this, false);
        manager.setListener(this);
        // Added after the controller's callback, so the camera is open when scanning starts
        getSurfaceView().getHolder().addCallback(this);
        // Decoding also restarts in surfaceCreated, which covers a surface that is not ready yet.
        restartScan();
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback, so no batch restart fires after the pause.
        handler.removeCallbacksAndMessages(null);
        getSurfaceView().getHolder().removeCallback(this);
        // The null check lets onPause run safely whether or not onResume set the manager.
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, which always runs before any early finish.
        unregisterReceiver(passwordReceiver);
        soundPlayer.release();
        super.onDestroy();
    }

    @Override
    public final ViewfinderView getViewfinderView() {
        // Looked up again on each call.
        return (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    public final void hideResultViews() {
        findViewById(R.id.result_view).setVisibility(View.GONE);
    }

    /**
     * Shows a decoded code with its GS1 fields, then stores and sends it.
     */
    @Override
    public final void showResult(final Result result, final Bitmap barcode) {
        final String text = result.getText();
        ((TextView) findViewById(R.id.contents_text_view)).setText(text);
        getViewfinderView().setVisibility(View.GONE);
        findViewById(R.id.result_view).setVisibility(View.VISIBLE);

        // A GS1 code has the symbology identifier "]C1", "]d2" or "]Q3"; Code 128 also starts its text with it
        final Map metadata = result.getResultMetadata();
        // Without metadata the symbology is null, which is not in the list, so no parse is tried.
        final Object symbology = metadata != null ? metadata.get(ResultMetadataType.SYMBOLOGY_IDENTIFIER) : null;
        final ArrayList entries = new ArrayList();
        if (Arrays.asList("]C1", "]d2", "]Q3").contains(symbology)) {
            try {
                // A text starting with "]" loses its first three characters. For example,
                // "]C101..." is parsed as "01...".
                entries.addAll(Arrays.asList(ApplicationIdentifierParser.getInstance(this)
                        .parse(text.startsWith("]") ? text.substring(3) : text)));
            } catch (ParseException e) {
                // On a parse failure the field list stays empty, but the code is still stored and
                // sent.
                TApplication.logError("No GS1 fields in " + text, e);
            }
        }
        ((ListView) findViewById(R.id.ai_list)).setAdapter(new BarcodeListAdapter(this, entries));

        // The code is shown before it is stored and sent.
        sendScan(text);
    }

    /**
     * Stores the code in the history and sends it; in batch mode scanning goes on after the pause.
     */
    final void sendScan(final String text) {
        try {
            // The prefix and suffix in force now are stored with the code, stamped with the
            // current time.
            final BarcodeItem item = DeviceSettings.getSharedDatabase().getHistory()
                    .insert(settings.getPrefix(), text, settings.getSuffix(), System.currentTimeMillis(), null, null);
            // On this device (LOCAL) the code is only shown and stored
            if (manager != null && settings.getConnectionType() != ConnectionType2.LOCAL) {
                manager.addBarcode(item);
            }
        } catch (Exception e) {
            TApplication.logError("Error while storing the bar code " + text, e);
            // A store failure shows in the status line, and the batch restart below still runs.
            onError(e.getMessage());
        }
        final BarcodePreferences scanner = settings.getScanner();
        if (scanner.isBatchEnabled()) {
            // The batch pause from the settings is the postDelayed delay, in milliseconds.
            handler.postDelayed(new RestartScanRunnable(this), scanner.getBatchPause());
        }
    }

    final void restartScan() {
        getController().startDecoding(0L);
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // Restarts once the preview surface exists, since the restart in onResume may come before
        // it.
        restartScan();
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
    }

    @Override
    public final void onStateChanged(final ServiceState state, final String message) {
        ((TextView) findViewById(R.id.scan_status)).setText(message != null ? message : state.name());
    }

    /**
     * A sent code is marked sent in the history; a failed one shows the reason.
     */
    @Override
    public final void onBarcodeRead(final BarcodeItem barcode, final String message) {
        // A null bar code signals a failed send; only the message is shown.
        if (barcode == null) {
            onError(message);
            return;
        }
        try {
            // The code is marked sent with the time the confirmation arrived.
            DeviceSettings.getSharedDatabase().getHistory().markSent(barcode.getBarcodeId(), System.currentTimeMillis());
        } catch (Exception e) {
            // A failed update is only logged, so the code stays unsent in the history.
            TApplication.logError("Error while updating the bar code " + barcode.getBarcodeId(), e);
        }
    }

    @Override
    public final void onError(final String message) {
        ((TextView) findViewById(R.id.scan_status)).setText(message);
    }

    /**
     * The web-view buttons: scan again, or open the settings.
     */
    @Override
    public final void onClick(final View view) {
        // Also handles the history button, the manual input button and the status text; any other
        // id does nothing.
        final int id = view.getId();
        if (id == R.id.scan_web_button) {
            restartScan();
        } else if (id == R.id.settings_web_button) {
            // A stored settings password is asked for first; passwordReceiver opens the settings
            startActivity(new Intent(this, EncodedPreferenceStore.getInstance(this).getValue() != null
                    ? SettingsPasswordActivity.class : ScannerSettingsActivity.class));
        } else if (id == R.id.history_button) {
            startActivity(new Intent(this, BarcodeHistoryActivity.class));
        } else if (id == R.id.manual_input_button) {
            // The field is both the dialog's view and its OK listener, and it is handed the dialog
            // before the dialog is shown.
            final ManualInputField field = new ManualInputField(this, this);
            final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.manual_input).setView(field)
                    .setPositiveButton(android.R.string.ok, field)
                    .setNegativeButton(android.R.string.cancel, new NoOpClickListener(this)).create();
            field.setDialog(dialog);
            dialog.show();
        } else if (id == R.id.scan_status) {
            // Tapping the status line shows its full text, with a neutral button that opens the
            // credentials.
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(((TextView) view).getText())
                    .setPositiveButton(android.R.string.ok, new NoOpClickListener(this))
                    .setNeutralButton(R.string.credentials, new ShowCredentialsListener(this)).show();
        }
    }
}
