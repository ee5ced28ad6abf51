/*
 * Preference validator that rejects null or empty values with the error_value_empty message, read
 * once when it is constructed.
 */
package com.milerio.android.activity;

import android.content.Context;

import com.milerio.android.util.ResString;

public final class NotEmptyValidator extends ValidatingPreferenceListener {

    private String errorMessage;

    public NotEmptyValidator(final Context context) {
        this(context, ResString.error_value_empty);
    }

    private NotEmptyValidator(final Context context, final int resourceId) {
        super(context);
        this.errorMessage = context.getString(resourceId);
    }

    @Override
    public final String validateValue(final Object value) {
        // Null means the value is accepted; " " has length 1, so whitespace-only text passes.
        return (value == null || value.toString().length() <= 0) ? this.errorMessage : null;
    }
}
