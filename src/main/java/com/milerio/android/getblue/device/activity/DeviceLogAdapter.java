/*
 * List adapter for the log shown by GetBlueDeviceManager, keeping entries newest first. Each add
 * method inserts a LogEntry at index 0, with sign 0 for warnings, 1 for successes and -1 for
 * errors. getView colors each row by that sign. getMessages copies the newest entries, up to
 * MAX_LOG_ENTRIES, and restoreMessages appends such an array back in its own order.
 */
package com.milerio.android.getblue.device.activity;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.getblue.android.service.LogEntry;

/**
 * Adapter of log messages displayed in the {@link GetBlueDeviceManager} activity
 */
public final class DeviceLogAdapter extends ArrayAdapter<LogEntry> {

    /**
     * Maximum number of latest messages returned by {@link #getMessages()}
     */
    public static final int MAX_LOG_ENTRIES = 10;

    /**
     * Hosting activity
     */
	final GetBlueDeviceManager manager;

	@SuppressWarnings("javadoc")
    public DeviceLogAdapter(GetBlueDeviceManager aManager, Context aContext) {
        super(aContext, R.layout.log_entry);
        manager = aManager;
    }

	@SuppressWarnings("javadoc")
    public final void addWarningMessage(String aMessage) {
        super.insert(new LogEntry(0, aMessage), 0);
	}

	@SuppressWarnings("javadoc")
    public final void addMessageResource(int aResId) {
		// The resource text is logged with the success sign.
		addSuccessMessage(manager.getString(aResId));
	}

	@SuppressWarnings("javadoc")
    public final void addSuccessMessage(String aMessage) {
        super.insert(new LogEntry(1, aMessage), 0);
	}

	@SuppressWarnings("javadoc")
    public final void addMessage(String aMessage) {
        // The sign comes from the one-argument LogEntry constructor; getView throws for any sign
        // other than -1, 0 or 1.
        super.insert(new LogEntry(aMessage), 0);
	}

	@SuppressWarnings("javadoc")
    public final void addErrorMessage(String aMessage) {
        super.insert(new LogEntry(-1, aMessage), 0);
	}

    /** {@inheritDoc} */
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LogEntry current = super.getItem(position);
		
		if (row == null) {
			// The row comes from ArrayAdapter using the log_entry layout; the cast below needs
			// that layout to be a TextView.
			row = super.getView(position, convertView, parent);
		}
		
		TextView text = (TextView) row;
		
		int colorRes;
        switch (current.getSign()) {
        case 1: // success
        	colorRes = R.color.log_success;
            break;
        case -1: // error
        	colorRes = R.color.log_error;
            break;
        case 0: // warning
        	colorRes = R.color.log_warning;
            break;
        default:
            // An entry whose sign is outside -1, 0 and 1 fails when its row is drawn.
            throw new RuntimeException("No color define for " + current.getSign());
        }

        text.setTextColor(manager.getResources().getColor(colorRes));
        text.setText(current.toString());

        return row;
	}

	@SuppressWarnings("javadoc")
    public final LogEntry[] getMessages() {
        synchronized (this) {
        	// Example: with 25 entries, count becomes 10 and indexes 0 to 9, the newest, are
        	// copied.
        	int count = super.getCount();
        	if (count > MAX_LOG_ENTRIES) {
        		count = MAX_LOG_ENTRIES;
        	}
        	LogEntry[] result = new LogEntry[count];
        	for (int i = 0 ; i < count ; ++i) {
        		result[i] = super.getItem(i);
        	}
            return result;
        }
    }

    @SuppressWarnings("javadoc")
    public final void restoreMessages(Parcelable[] aMessageArray) {
        for (int i = 0; (aMessageArray != null) && (i < aMessageArray.length); ++i) {
        	// Appending keeps the array order, so an array from getMessages restored into an empty
        	// adapter stays newest first; a non-LogEntry element throws ClassCastException.
        	super.add((LogEntry) aMessageArray[i]);
        }
    }
}
