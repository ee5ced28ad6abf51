/*
 * Lists license items. queryItemDetails adds one empty LicenseEntry per item id to the adapter at
 * once, then starts ItemDetailsTask on a new thread so ItemDetailsCallback fills those same
 * entries. getView writes each entry's title, summary and price into its row.
 */
package com.milerio.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.license.BillingLicense;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutResources;

import java.util.HashMap;

final class LicenseItemAdapter extends ArrayAdapter {

    final GooglePlayBillingLicense license;

    public LicenseItemAdapter(final GooglePlayBillingLicense license, final Context context) {
        // license_item_title is the TextView the base class fills with the item's toString();
        // getView then overwrites it with originalText.
        super(context, LayoutResources.license_item, IdResources.license_item_title);
        this.license = license;
    }

    public final void queryItemDetails(final String[] items, final BillingLicense listener) {
        // The map holds the very objects added to the adapter, so the callback's updates appear in
        // the rows once they are redrawn; a duplicate id adds two rows, but only the last one is
        // mapped and filled.
        final HashMap itemMap = new HashMap();
        for (int i = 0; i < items.length; i++) {
            final LicenseEntry item = new LicenseEntry(this.license, items[i]);
            itemMap.put(items[i], item);
            super.add(item);
        }
        final ItemDetailsCallback detailsCallback = new ItemDetailsCallback(itemMap);
        final Thread thread = new Thread(new ItemDetailsTask(this, listener, items, detailsCallback), "Items detail query");
        thread.start();
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        // The base view is reused for its layout, and all three text fields are set from the
        // entry, so a recycled row shows no stale text.
        final View view2 = super.getView(position, view, parent);
        final LicenseEntry entry = (LicenseEntry) super.getItem(position);
        ((TextView) view2.findViewById(IdResources.license_item_title)).setText(entry.originalText);
        ((TextView) view2.findViewById(IdResources.license_item_description)).setText(entry.summary);
        ((TextView) view2.findViewById(IdResources.license_item_price)).setText(entry.message);
        return view2;
    }
}
