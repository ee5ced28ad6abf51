/*
 * Handles the buttons of SettingsPasswordActivity's password dialog in one of two modes. onShow
 * attaches this listener directly to the OK, Cancel and optional neutral buttons, so clicks reach
 * onClick instead of the dialog's default dismissing handler, and a wrong entry can keep the
 * dialog open with a hint. onClick finds which button was pressed, checks or stores the password
 * according to the mode, and sets the hint views. On success or cancel it dismisses the dialog,
 * calls clearDialog and finishes the activity.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milerio.android.EncodedPreferenceStore;
import com.milerio.android.util.ResString;

final class PasswordDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {

    final SettingsPasswordActivity activity;

    /**
     * Chooses which checks onClick performs; a mode other than the two handled leaves every click
     * without effect.
     */
    private PasswordMode mode;

    PasswordDialogListener(final SettingsPasswordActivity activity, final PasswordMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // Only the activity's current dialog gets wired; a show event from any other dialog is
        // ignored.
        if (dialog == this.activity.dialog) {
            final Button okButton = this.activity.dialog.getButton(
                    DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(this);

            final Button cancelButton = this.activity.dialog.getButton(
                    DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(this);

            final Button clearButton = this.activity.dialog.getButton(
                    DialogInterface.BUTTON_NEUTRAL);
            // getButton returns null when the dialog has no neutral button; OK and Cancel are used
            // without this check.
            if (clearButton != null) {
                clearButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        // The BUTTON_ constants are negative, so 0 matches no case: a view that is none of the
        // three buttons falls through every inner switch and changes nothing.
        int buttonId = 0;

        final Button okButton = this.activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button cancelButton = this.activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button clearButton = this.activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        if (okButton == view) {
            buttonId = DialogInterface.BUTTON_POSITIVE;
        } else if (cancelButton == view) {
            buttonId = DialogInterface.BUTTON_NEGATIVE;
        } else if (clearButton == view) {
            buttonId = DialogInterface.BUTTON_NEUTRAL;
        }

        boolean doDismiss = false;
        // Both hints start hidden, so each click in change mode first hides the hint left by an
        // earlier failed attempt.
        int showNewHint = View.GONE;
        int showConfirmHint = View.GONE;

        switch (this.mode) {
            case ENTER_PASSWORD:
                switch (buttonId) {
                case DialogInterface.BUTTON_POSITIVE:
                    final String password = this.activity.passwordField.getText().toString();
                    // A wrong password keeps the dialog open and shows the old-password hint; a
                    // correct one hides it and dismisses.
                    if (SettingsPasswordActivity.isPasswordCorrect(this.activity, password)) {
                        doDismiss = true;
                        SettingsPasswordActivity.notifyPasswordEvent(this.activity, PasswordResult.PASSWORD_CORRECT);
                        this.activity.oldPasswordHint.setVisibility(View.GONE);
                    } else {
                        this.activity.oldPasswordHint.setVisibility(View.VISIBLE);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    doDismiss = true;
                    break;

                }
                break;
            case CHANGE_PASSWORD:
                switch (buttonId) {
                case DialogInterface.BUTTON_POSITIVE:

                    final String newPassword = activity.newPasswordField.getText().toString();
                    final String confirmPassword = activity.confirmPasswordField.getText()
                            .toString();

                    // Emptiness is checked before confirmation, so at most one of the two hints
                    // shows at a time.
                    if (SettingsPasswordActivity.isEmpty(newPassword)) {
                        showNewHint = View.VISIBLE;
                    } else if (!SettingsPasswordActivity.isConfirmed(newPassword, confirmPassword)) {
                        showConfirmHint = View.VISIBLE;
                    } else {
                        final EncodedPreferenceStore store = EncodedPreferenceStore
                                .getInstance(this.activity);
                        // The password is stored before the toast and the event, so listeners of
                        // PASSWORD_CHANGED see the new value.
                        store.store(newPassword);
                        Toast.makeText(activity, ResString.password_changed, Toast.LENGTH_LONG).show();

                        SettingsPasswordActivity.notifyPasswordEvent(activity, PasswordResult.PASSWORD_CHANGED);
                        doDismiss = true;
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    doDismiss = true;
                    break;

                // The neutral button acts only in change mode; in enter mode it matches no case
                // and does nothing.
                case DialogInterface.BUTTON_NEUTRAL:
                    final EncodedPreferenceStore store = EncodedPreferenceStore
                            .getInstance(this.activity);
                    store.clear();
                    Toast.makeText(activity, ResString.password_cleared, Toast.LENGTH_LONG).show();

                    SettingsPasswordActivity.notifyPasswordEvent(activity, PasswordResult.PASSWORD_CLEARED);
                    doDismiss = true;
                    break;
                }
                this.activity.newPasswordHint.setVisibility(showNewHint);
                this.activity.confirmHint.setVisibility(showConfirmHint);
                break;
            // Any other mode leaves doDismiss false, so the dialog stays open.
            default:
                break;
        }

        // Reached on success or cancel; a failed check returns with the dialog still showing.
        if (doDismiss) {
            this.activity.dialog.dismiss();
            SettingsPasswordActivity.clearDialog(this.activity);
            this.activity.finish();
        }
    }

}
