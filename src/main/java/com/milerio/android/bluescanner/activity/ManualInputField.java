/*
 * Edit field placed in a dialog for typing a bar code by hand. setDialog must run before any text
 * changes, because onEdited enables the dialog's positive button only while the text is non-empty.
 * onShow disables that button when the dialog opens. The click handler sends the typed text
 * through the activity and then empties the field.
 */
package com.milerio.android.bluescanner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.milerio.android.activity.utils.TextChangeListener;
import com.milerio.android.activity.utils.TextChangedWatcher;

/**
 * Manual input field for bar codes
 */
final class ManualInputField extends EditText implements DialogInterface.OnClickListener,
        DialogInterface.OnShowListener, TextChangeListener {

    final BarcodeScannerActivity activity;

    public ManualInputField(BarcodeScannerActivity a,
            Context context) {
        super(context);
        activity =a;
        addTextChangedListener(new TextChangedWatcher(this, this));
    }

    private AlertDialog dialog;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is sent for whatever button triggered the click, and it is read before the
        // field is cleared.
        final String data = ManualInputField.this.getText().toString();
        activity.sendScan( data );

        setText("");
    }

    @Override
    public final void onEdited(Editable text) {

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
                !text.toString().isEmpty());
    }

    
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Only the dialog given to setDialog is affected.
        if (dialogInterface == dialog) {
            // Disable confirmation button by default
            dialog
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(false);
        }
    }

    public final void setDialog(final AlertDialog value) {
        dialog = value;
        dialog.setOnShowListener(this);
    }
}
