/*
 * Supplies the rows of the history list from the activity's stored bar codes. reload opens a row
 * enumeration on activity.history, keeps its cursor and notifies the list. getCount, getItem and
 * getView then read through that cursor: they seek to a position and fetch the current row as a
 * BarcodeItem. Until reload succeeds the cursor is null, so the list shows no rows. listHandle and
 * cursor are the state every read depends on, and close releases the enumeration.
 */
package com.milerio.android.bluescanner.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.DefaultStrings;
import com.milerio.android.bluescanner.Drawables;
import com.milerio.android.bluescanner.Layouts;
import com.milerio.android.bluescanner.ViewIds;
import com.milerio.commons.b.RowEnumeration;
import com.milerio.commons.b.UpdatableCursor;
import com.milerio.zxing.client.android.barcode.BarcodeItem;

final class BarcodeHistoryAdapter extends BaseAdapter {

    /**
     * Open row enumeration; the cursor below is taken from it, so reload replaces both together.
     */
    private RowEnumeration listHandle = null;
    private UpdatableCursor cursor = null;
    final BarcodeHistoryActivity activity;

    @Override
    public final Object getItem(int position) {
        return getBarcode(position);
    }
    
    public BarcodeHistoryAdapter(BarcodeHistoryActivity a){
        activity = a;
	}

    /**
     * Returns true after notifying the list. Returns false when opening the rows or reading the
     * cursor throws; the error is logged rather than passed to the caller.
     */
    public final boolean reload() {
        try {
            // Re-open list handle
            listHandle = activity.history.openRows(false);
            cursor = (UpdatableCursor) listHandle.getCursor();

            // Notify that list has been refreshed
            super.notifyDataSetChanged();
            return true;
        } catch (Exception ex) {
            TApplication.logError("Error while reading bar codes", ex);
            return false;
        }
    }

    /**
     * Releases the enumeration once; a second call finds null and does nothing.
     */
    public final void close() {
        if (listHandle != null) {
            listHandle.close();
            listHandle = null;
        }
    }

    @Override
    public final int getCount() {
        if (cursor == null) {
            return 0;
        } else {
            // Any failure while counting is printed and reported as zero rows.
            try {
                return cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Moves the cursor to position and fetches that row through listHandle, so the cursor and the
     * handle must come from the same reload. Returns null when nothing is loaded or when the seek
     * or fetch throws; getView then shows "?".
     */
    public final BarcodeItem getBarcode(int position) {

        if (cursor != null) {
            try {
                cursor.seek(position);
                return (BarcodeItem) listHandle.fetchCurrent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Read the id column of the row; the adapter always reports 0
        if (cursor != null) {
            try {
                cursor.seek(position);
                cursor.getLong(1).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // A reused view is fully overwritten below (all three texts, the icon and the extra area),
        // so nothing from its previous row stays visible.
        if (convertView == null) {
            // Create a new view for this instance
            result = activity.getLayoutInflater().inflate(Layouts.history_list_item, parent,
                    false);
        } else {
            // Re-use existing view for this instance
            result = convertView;
        }
        
        // Read data from history
        BarcodeItem barcode = getBarcode(position);
        
        // Format data for current position
        String textMain;
        // Defaults used when no bar code is found: an unknown scan time, an empty sent time and
        // the not-sent icon.
        String textScanTime = "?";
        String textSentTime = "";
        Drawable drawableSent = ResourcesCompat.getDrawable(activity.getResources(), Drawables.not_sent, null);
        
        if (barcode == null) {
            textMain = "?";
        }else{
            textMain = barcode.getText(true);
            textScanTime = activity.getString(DefaultStrings.scan_time, BarcodeHistoryActivity.DATE_FORMAT
                    .format(barcode.getScanTime()));
            // Only a bar code with a sent time swaps in the sent text and icon. For example, a
            // scanned but unsent item shows its formatted scan time, an empty sent line and the
            // not-sent icon.
            if (barcode.getSentTime() != null) {
                textSentTime = activity.getString(DefaultStrings.sent_time, BarcodeHistoryActivity.DATE_FORMAT
                        .format(barcode.getSentTime()));
                drawableSent = ResourcesCompat.getDrawable(activity.getResources(), Drawables.sent, null);
            }
        }

        TextView textbox = (TextView) result.findViewById(ViewIds.history_text);
        textbox.setText(textMain);
        textbox = (TextView) result.findViewById(ViewIds.history_scan_time);
        textbox.setText(textScanTime);
        textbox = (TextView) result.findViewById(ViewIds.history_sent_time);
        textbox.setText(textSentTime);

        final ImageView flag = (ImageView) result.findViewById(ViewIds.history_sent_icon);
        flag.setImageDrawable(drawableSent);

        // The extra area is hidden for every row.
        result.findViewById(ViewIds.history_extra).setVisibility(View.GONE);
        return result;
    }
}
