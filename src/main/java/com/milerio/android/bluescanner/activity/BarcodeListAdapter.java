/*
 * Shows a fixed list of ScanEntry objects, one row per entry with its name, AI code, description
 * and label. The list passed to the constructor is held by reference and positions index it
 * directly, so the position also serves as the row id.
 */
package com.milerio.android.bluescanner.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milerio.android.bluescanner.Layouts;
import com.milerio.android.bluescanner.ScanEntry;
import com.milerio.android.bluescanner.ViewIds;

import java.util.ArrayList;

final class BarcodeListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must hold only ScanEntry objects, because getView casts each element.
     */
    private ArrayList items;

    public BarcodeListAdapter(Context context, ArrayList aItems) {
        this.context = context;
        items = aItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh row from the layout instead of using convertView.
        final View result = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(Layouts.ai_list_item, parent, false);

        ScanEntry entry = (ScanEntry) items.get(position);

        TextView textbox = (TextView) result.findViewById(ViewIds.ai_name);
        textbox.setText(entry.getInfo().getName());

        textbox = (TextView) result.findViewById(ViewIds.ai_code);
        // The AI code gets an "AI: " prefix; for example, code 01 is shown as "AI: 01".
        textbox.setText("AI: " + entry.getInfo().getAi());

        textbox = (TextView) result.findViewById(ViewIds.ai_description);
        textbox.setText(entry.getInfo().getDescription());

        textbox = (TextView) result.findViewById(ViewIds.ai_label);
        textbox.setText(entry.getLabel());

        return result;
    }

}
