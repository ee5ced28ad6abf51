package com.milerio.android.activity;

import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

/**
 * A listener that validates a preferences and displays invalid values in a toast
 */
public abstract class ValidatingPreferenceListener implements Preference.OnPreferenceChangeListener
{

    private Context context;

    /**
     * validateValue may set this to true to keep a value despite returning an error message. It is
     * reset before each validation.
     */
    protected boolean changeAccepted;

    /**
     * Creates a new validator for a preferences change
     * 
     * @param context
     *            the Context used to show the toast
     */
    public ValidatingPreferenceListener(Context context)
    {
        this.context = context;
        this.changeAccepted = false;
    }
    /**
     * Returning false makes the preference keep its old value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean changeAllowed = false;
        // Reset so an acceptance from an earlier change does not carry over.
        this.changeAccepted = false;

        String status = this.validateValue(newValue);
        if (status == null)
        {
            changeAllowed = true;
        }
        else
        {
            Toast.makeText(this.context, status, Toast.LENGTH_SHORT).show();
            // The message is shown in either case. Only changeAccepted decides whether the value
            // is kept.
            changeAllowed = this.changeAccepted;
        }

        return changeAllowed;
    }

    /**
     * Called when the given value is to be saved.
     * 
     * <p>
     * Subclasses must implement this method by checking the value and returning null if valid and an error
     * message in case of problems.
     * </p>
     * 
     * @param newValue
     *            the new value of the preference
     * 
     * @return null if valid, error message if invalid
     */
    abstract protected String validateValue(final Object newValue);
}
