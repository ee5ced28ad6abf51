package com.milerio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A dialog preference that accepts a button click listener.
 */
public class SimpleDialogPreference extends DialogPreference
{
    /**
     * Set through setOnButtonClickListener; null until then.
     */
    private MarkerInterface buttonClickListener = null;
    
    /**
     * @see DialogPreference#DialogPreference(Context, AttributeSet, int)
     */
    public SimpleDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @see DialogPreference#DialogPreference(Context, AttributeSet)
     */
    public SimpleDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets the click listener.
     * <p><br>
     * @param buttonClickListener the listener to set.
     */
    public void setOnButtonClickListener(MarkerInterface buttonClickListener)
    {
        this.buttonClickListener= buttonClickListener;
    }
    
    /*
     * (non-Javadoc)
     * @see android.preference.DialogPreference#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Keeps DialogPreference's own handling of the pressed button.
        super.onClick(dialog, which);
    }

}
