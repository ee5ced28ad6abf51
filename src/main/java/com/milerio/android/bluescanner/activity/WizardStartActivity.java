/*
 * Drives a setup wizard inside one activity. A ScanSettings holds both the current step and the
 * values gathered so far. Each Next click stores the inputs of the visible step, picks the
 * following step and redraws the screen. The settings outlive recreation through the saved-state
 * bundle, and the first drawing is posted to a Handler from onCreate. When the chosen step is
 * SCAN, the connection is applied through DeviceSettings, the scanner activity starts with the
 * wizard-done extra set to true, and the wizard finishes.
 */
package com.milerio.android.bluescanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.bluescanner.ConnectionType;
import com.milerio.android.bluescanner.DeviceSettings;
import com.milerio.android.bluescanner.ScanSettings;
import com.milerio.android.bluescanner.ScanTarget;
import com.milerio.android.bluescanner.Screen;
import com.milerio.android.f.ValueParser;

/**
 * The setup wizard: its steps ({@link Screen}) fill a {@link ScanSettings}, and the last one stores
 * the connection and opens the scanner.
 */
public class WizardStartActivity extends Activity implements View.OnClickListener {

    /**
     * Current step plus the collected values; it is never null once onCreate has run.
     */
    private ScanSettings settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        // A restored bundle is tried first; if that yields null, or on a fresh start, new settings
        // are built from this context.
        settings = savedInstanceState != null ? ScanSettings.fromBundle(savedInstanceState) : null;
        if (settings == null) {
            settings = new ScanSettings(this);
        }
        findViewById(R.id.wizard_next).setOnClickListener(this);
        // Drawing the first step is posted instead of called here, so it runs on a later pass of
        // the main thread's loop, after onCreate has returned.
        new Handler().post(new WizardStartRunnable(this));
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The settings are parcelable, so the whole object, current step included, goes into the
        // bundle.
        outState.putParcelable("FIELD_STATE", settings);
    }

    /**
     * Shows the current step with the values it edits.
     */
    final void startWizard() {
        // Exactly one of the five panels is visible for the editing steps; for START, SCAN or any
        // other step, all five are hidden while the step name still shows.
        final Screen screen = settings.getScreen();
        ((TextView) findViewById(R.id.wizard_step)).setText(screen.name());
        show(R.id.wizard_target, screen == Screen.SCAN_DESTINATION);
        show(R.id.wizard_connection, screen == Screen.CONNECTIONS);
        show(R.id.wizard_connection_settings, screen == Screen.CONNECTION_SETTINGS);
        show(R.id.wizard_ssl_settings, screen == Screen.SSL_SETTINGS);
        show(R.id.wizard_use_always, screen == Screen.USE_ALWAYS);
        ((EditText) findViewById(R.id.wizard_name)).setText(settings.getName());
        ((EditText) findViewById(R.id.wizard_port)).setText(String.valueOf(settings.getPort()));
    }

    private void show(final int id, final boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isChecked(final int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    /**
     * Takes the values of the current step and goes on to the next one.
     */
    @Override
    public final void onClick(final View view) {
        // Step path: START goes to SCAN_DESTINATION. A local target skips to USE_ALWAYS and a PC
        // target goes to CONNECTIONS. Bluetooth skips to USE_ALWAYS; the other types go to
        // CONNECTION_SETTINGS. TCP then skips SSL, and every path ends with USE_ALWAYS and then
        // SCAN.
        final Screen next;
        switch (settings.getScreen()) {
            case START:
                next = Screen.SCAN_DESTINATION;
                break;
            case SCAN_DESTINATION:
                // Any selection other than the PC button, including no selection at all, counts as
                // a local target.
                final boolean local = ((RadioGroup) findViewById(R.id.wizard_target))
                        .getCheckedRadioButtonId() != R.id.wizard_pc;
                settings.setScanTarget(local ? ScanTarget.LOCAL : ScanTarget.PC);
                next = local ? Screen.USE_ALWAYS : Screen.CONNECTIONS;
                break;
            case CONNECTIONS:
                final int checked = ((RadioGroup) findViewById(R.id.wizard_connection)).getCheckedRadioButtonId();
                // An unknown selection, or none, falls through to Bluetooth.
                settings.setConnectionType(checked == R.id.wizard_tcp ? ConnectionType.TCP
                        : checked == R.id.wizard_websockets ? ConnectionType.WEB_SOCKETS
                        : checked == R.id.wizard_office ? ConnectionType.OFFICE_ADDIN : ConnectionType.BLUETOOTH);
                next = settings.getConnectionType() == ConnectionType.BLUETOOTH ? Screen.USE_ALWAYS
                        : Screen.CONNECTION_SETTINGS;
                break;
            case CONNECTION_SETTINGS:
                // The stored port is passed as the parser's fallback value, so it is the port kept
                // when the entry cannot be parsed.
                final int port = ValueParser.parseInteger(((EditText) findViewById(R.id.wizard_port)).getText()
                        .toString(), Integer.valueOf(settings.getPort())).intValue();
                // An invalid port keeps the user on this step with nothing stored; no message is
                // shown.
                if (!ScanSettings.isValidPort(port)) {
                    return;
                }
                // Name, port and server flag are written only after the port has passed
                // validation.
                settings.setName(((EditText) findViewById(R.id.wizard_name)).getText().toString());
                settings.setPort(port);
                settings.setServer(isChecked(R.id.wizard_server));
                next = settings.getConnectionType() == ConnectionType.TCP ? Screen.USE_ALWAYS : Screen.SSL_SETTINGS;
                break;
            case SSL_SETTINGS:
                settings.setUseSsl(isChecked(R.id.wizard_ssl));
                settings.setUseCustomKeystore(isChecked(R.id.wizard_keystore));
                // The keystore path is stored even when the custom keystore box is unchecked.
                settings.setKeystoreLocation(((EditText) findViewById(R.id.wizard_keystore_path)).getText().toString());
                next = Screen.USE_ALWAYS;
                break;
            case USE_ALWAYS:
                settings.setUseAlways(isChecked(R.id.wizard_use_always));
                next = Screen.SCAN;
                break;
            // SCAN, or any step not listed, goes straight to finishing the wizard.
            default:
                next = Screen.SCAN;
        }
        // The step is stored before the branch, so applyConnection receives settings whose step is
        // already SCAN.
        settings.setScreen(next);
        if (next == Screen.SCAN) {
            new DeviceSettings(this).applyConnection(settings);
            startActivity(new Intent(this, BarcodeScannerActivity.class).putExtra(BarcodeScannerActivity.EXTRA_WIZARD_DONE, true));
            // Finishing removes the wizard from the back stack, so Back in the scanner does not
            // return here.
            finish();
        } else {
            startWizard();
        }
    }
}
