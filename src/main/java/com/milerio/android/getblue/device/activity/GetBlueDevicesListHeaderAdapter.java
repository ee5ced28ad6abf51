/*
 * Adapter for a fixed two-row header of GetBlueDevicesList. Each row shows an option title and
 * description taken from string resources. Position 0 gives the first option, and any other
 * position gives the second.
 */
package com.milerio.android.getblue.device.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milerio.android.R;

/**
 * Adapter of the two options, each with title and description, offered by the
 * {@link GetBlueDevicesList} activity.
 */
final class GetBlueDevicesListHeaderAdapter extends BaseAdapter {

    /**
     * Hosting activity
     */
    private final GetBlueDevicesList list;

    @SuppressWarnings("javadoc")
    GetBlueDevicesListHeaderAdapter(GetBlueDevicesList aList) {
        list = aList;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Reuses a recycled row when one is given and inflates the header layout only when there
        // is none.
        if (row == null) {
            LayoutInflater inflater = list.getLayoutInflater();
            row = inflater.inflate(R.layout.device_list_header, parent, false);
        }

        // With getCount returning 2, only positions 0 and 1 reach this code, giving the first and
        // then the second option.
        final int item = position == 0 ? R.string.first_option_title : R.string.second_option_title;
        final int description = position == 0 ? R.string.first_option_description : R.string.second_option_description;

        TextView itemTitle = (TextView) row.findViewById(R.id.header_title);
        itemTitle.setText(item);

        TextView itemDescription = (TextView) row.findViewById(R.id.header_description);
        itemDescription.setText(description);

        return row;
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(int position) {
        // The item is the position itself, boxed as an Integer, so the item and its id are equal.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public final int getCount() {
        // Fixed at two rows.
        return 2;
    }
}
