/*
 * Shows a password dialog on top of an invisible activity, in one of two modes read from the
 * launching intent: changing the stored password (set, remove, cancel) or entering it. The
 * dialog's buttons get no click listener from the builder; a PasswordDialogListener built with
 * this activity and the mode is attached as the dialog's show listener. The static helpers take
 * the activity as a parameter so it can compare input with the EncodedPreferenceStore value, test
 * emptiness and confirmation, broadcast results and drop the dialog reference. Field contents
 * survive recreation by being saved in onSaveInstanceState and restored right after the views are
 * bound.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.android.AppInfo;
import com.milerio.android.EncodedPreferenceStore;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;
import com.milerio.android.util.ResString;
import com.milerio.android.f.ClassNames;

/**
 * Activity for displaying the settings password dialog.
 * <p><br>
 */
public class SettingsPasswordActivity extends Activity
{
    /**
     * Mode parameter key.
     * <p><br>
     */
    public static final String modeExtraKey = ClassNames.qualifiedName(SettingsPasswordActivity.class, "MODE");

    /**
     * These fields are set by bindViews and stay null when the inflated layout lacks that view;
     * every use in this class checks for null first.
     */
    EditText passwordField;
    TextView oldPasswordHint;
    EditText newPasswordField;
    TextView newPasswordHint;
    EditText confirmPasswordField;
    TextView confirmHint;
    /**
     * Created in onCreate for the current mode and installed as the dialog's show listener.
     */
    private PasswordDialogListener dialogListener = null;
    private AppInfo appInfo = AppInfo.getInstance();
    /**
     * The dialog shown by onCreate; clearDialog resets it to null.
     */
    AlertDialog dialog = null;

    /**
     * Broadcasts the given password event.
     */
    static void notifyPasswordEvent(SettingsPasswordActivity activity, PasswordResult event)
    {
        // The broadcast action is built by ClassNames.qualifiedName from the event's class and its
        // constant name, so each result has its own action string.
        activity.sendBroadcast(new Intent(ClassNames.qualifiedName(event.getClass(), event.name())));
    }

    /**
     * Checks the given password against the stored one.
     */
    static boolean isPasswordCorrect(SettingsPasswordActivity activity, String password)
    {
        // Null input is never correct; otherwise the input must equal the stored value exactly.
        String storedPassword = EncodedPreferenceStore.getInstance(activity).getValue();
        return password != null && password.equals(storedPassword);
    }

    static boolean isEmpty(String password)
    {
        // Both null and "" count as empty.
        return password == null || password.isEmpty();
    }

    /**
     * Checks that the password is not empty and equals its confirmation.
     */
    static boolean isConfirmed(String password, String confirmation)
    {
        // "abc" with "abc" is confirmed, while "" with "" and "abc" with "abd" are not.
        return password != null && confirmation != null && !password.isEmpty() && password.equals(confirmation);
    }

    static void clearDialog(SettingsPasswordActivity activity)
    {
        activity.dialog = null;
    }

    /**
     * Create the activity.
     * <p><br>
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity itself stays hidden, so only the dialog is seen.
        setVisible(false);

        final PasswordMode mode;

        // Without any extras the mode defaults to entering a password; extras that lack the key
        // yield null and fail below.
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mode = (PasswordMode) extras.getSerializable(modeExtraKey);
        }
        else
        {
            mode = PasswordMode.ENTER_PASSWORD;
        }

        if (mode == null)
        {
            throw new IllegalArgumentException("Internal Error: Illegal or missing argument for parameter MODE");
        }

        final AlertDialog.Builder builder;

        // Built before the switch so both modes install the same listener with the chosen mode.
        dialogListener = new PasswordDialogListener(this, mode);

        switch (mode)
        {
        case CHANGE_PASSWORD:
            final View setPasswordView = getLayoutInflater().inflate(LayoutResources.password_change, null);
            bindViews(setPasswordView);
            // Restoring must follow bindViews, because it writes into the fields that bindViews
            // looked up.
            restoreFields(savedInstanceState);

            builder = new AlertDialog.Builder(this);
            // Buttons are given null listeners here; the show listener attached below is set
            // before show.
            builder.setView(setPasswordView).setTitle(this.appInfo.getAppTitle()).setPositiveButton(ResString.password_set, null)
                            .setNeutralButton(ResString.password_remove, null).setNegativeButton(android.R.string.cancel, null);

            dialog = builder.create();
            dialog.setOnShowListener(dialogListener);
            dialog.show();
            break;
        case ENTER_PASSWORD:
            final View view = getLayoutInflater().inflate(LayoutResources.password_enter, null);
            bindViews(view);
            restoreFields(savedInstanceState);

            builder = new AlertDialog.Builder(this);
            builder.setView(view).setTitle(this.appInfo.getAppTitle()).setPositiveButton(ResString.password_enter, null)
                            .setNegativeButton(android.R.string.cancel, null);

            dialog = builder.create();
            dialog.setOnShowListener(dialogListener);
            dialog.show();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only fields present in the current layout are saved, under the same keys restoreFields
        // reads.
        super.onSaveInstanceState(outState);
        if (this.passwordField != null)
        {
            outState.putString("PWD", this.passwordField.getText().toString());
        }
        if (this.newPasswordField != null)
        {
            outState.putString("PWD_NEW", this.newPasswordField.getText().toString());
        }
        if (this.confirmPasswordField != null)
        {
            outState.putString("PWD_CONFIRM", this.confirmPasswordField.getText().toString());
        }
    }

    private void bindViews(View view)
    {
        // All hint texts start hidden.
        this.oldPasswordHint = (TextView) view.findViewById(IdResources.password_hint);
        if (this.oldPasswordHint != null)
        {
            this.oldPasswordHint.setVisibility(View.GONE);
        }
        this.newPasswordHint = (TextView) view.findViewById(IdResources.password_new_hint);
        if (this.newPasswordHint != null)
        {
            this.newPasswordHint.setVisibility(View.GONE);
        }
        this.confirmHint = (TextView) view.findViewById(IdResources.password_confirm_hint);
        if (this.confirmHint != null)
        {
            this.confirmHint.setVisibility(View.GONE);
        }
        this.passwordField = (EditText) view.findViewById(IdResources.password);
        this.newPasswordField = (EditText) view.findViewById(IdResources.password_new);
        this.confirmPasswordField = (EditText) view.findViewById(IdResources.password_confirm);
    }

    private void restoreFields(final Bundle savedInstanceState)
    {
        // On first creation there is no saved state and the fields keep their layout defaults.
        if (savedInstanceState != null)
        {
            if (this.passwordField != null)
            {
                this.passwordField.setText(savedInstanceState.getString("PWD"));
            }
            if (this.newPasswordField != null)
            {
                this.newPasswordField.setText(savedInstanceState.getString("PWD_NEW"));
            }
            if (this.confirmPasswordField != null)
            {
                this.confirmPasswordField.setText(savedInstanceState.getString("PWD_CONFIRM"));
            }
        }
    }

}
