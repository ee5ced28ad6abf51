/*
 * TextWatcher that forwards only the after-change event to a TextChangeListener and ignores the
 * before and during events.
 */
package com.milerio.android.activity.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class TextChangedWatcher
implements TextWatcher {

    private TextView textView;

    private TextChangeListener listener;

    public TextChangedWatcher(final TextView textView, final TextChangeListener listener) {
        this.textView = textView;
        this.listener = listener;
    }

    @Override
    public final void beforeTextChanged(final CharSequence text, final int start, final int count,
            final int after) {
        ;
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before,
            final int count) {
        ;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // If the listener edits this Editable, afterTextChanged fires again, so the listener must
        // avoid repeating its own edits endlessly.
        this.listener.onEdited(editable);
    }
}
