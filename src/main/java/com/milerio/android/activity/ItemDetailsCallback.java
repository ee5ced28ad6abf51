/*
 * Copies the title, price and description reported for each item name into the matching
 * LicenseEntry of the shared map; names that are not in the map are ignored.
 */
package com.milerio.android.activity;

import com.android.vending.a.b_2;

import java.util.HashMap;

final class ItemDetailsCallback implements b_2 {

    private HashMap itemsByName;

    public ItemDetailsCallback(final HashMap items) {
        this.itemsByName = items;
    }

    @Override
    public final void a(final String itemName, final String title, final String price,
            final String message) {
        final LicenseEntry item = (LicenseEntry) this.itemsByName.get(itemName);
        if (item != null) {
            int pos = title.indexOf(40); // cut the title at the first '('
            // A '(' at index 0 keeps the whole title, so it is never cut to empty; "Pro (App)"
            // becomes "Pro " with its trailing space.
            if (pos > 0) {
                item.originalText = title.substring(0, pos);
            } else {
                item.originalText = title;
            }
            item.message = price;
            item.summary = message;
        }
    }
}
