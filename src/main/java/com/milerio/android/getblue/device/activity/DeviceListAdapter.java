package com.milerio.android.getblue.device.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.bluetooth.RemoteDevice;

import java.util.HashMap;

/**
 * Adapter for the list of remote devices displayed by {@link GetBlueDevicesList} 
 */
final class DeviceListAdapter extends ArrayAdapter<RemoteDevice> {

    /**
     * Hosting activity
     */
    final GetBlueDevicesList activity;

    private LayoutInflater inflater;
    /**
     * Maps an address to its device so that add() can drop repeated reports of the same device.
     */
    private HashMap devicesByAddress;

    /** {@inheritDoc} */
    @Override
    public final void add(RemoteDevice anObject) {
        // A device whose address is already listed is not added again. A null device throws
        // NullPointerException.
        String address = anObject.getAddress();
        if (devicesByAddress.get(address) == null) {
            devicesByAddress.put(address, anObject);
            super.add(anObject);
        }
    }

    /**
     * Constructor
     * 
     * @param anActivity activity hosting the list to be shown
     * @param aContext context forwarded to the {@link android.widget.ArrayAdapter} constructor
     */
    DeviceListAdapter(GetBlueDevicesList anActivity, Context aContext) {
        super(aContext, R.layout.device_entry);
        activity = anActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        devicesByAddress = new HashMap();
    }

    /** {@inheritDoc} */
    @Override
    public final void clear() {
        // The map is cleared with the list; otherwise previously seen devices could never be added
        // back after a clear.
        devicesByAddress.clear();
        super.clear();
    }

    @SuppressWarnings("javadoc")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RemoteDevice device = super.getItem(position);

        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.device_entry, parent, false);
        }

        String name = device.getName();
        String address = device.getAddress();
        // The address moves into the name view so that a row is never left without a title.
        if ((name == null) || (name.length() == 0)) {
            // No name: show the device's address as main text and leave the address text empty
            name = address;
            address = "";
        }

        TextView deviceLabel = (TextView) row.findViewById(R.id.device_name);
        deviceLabel.setText(name);

        TextView deviceAddress = (TextView) row.findViewById(R.id.device_address);
        deviceAddress.setText(address);

        return row;
    }
}
