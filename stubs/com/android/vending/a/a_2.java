/*
 * Stand-in for the minified Google Play in-app billing helper, which no package registry serves.
 * It answers unpaid: no purchase starts and no item is owned.
 */
package com.android.vending.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Stands in for the billing service. */
public class a_2 {

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Starts the purchase of an item: never started. */
    public boolean a(Activity activity, String sku) {
        return false;
    }

    /** Reads {token, item} from a purchase result: there is none. */
    public static String[] a(int requestCode, Intent data) throws d {
        throw new d(-101);
    }

    /** Queries item details: none are reported. */
    public int a(String[] skus, b_2 callback) {
        return 0;
    }

    public Context b() {
        return context;
    }

    /** Verifies a purchase: none is reported. */
    public void a(String token, String item, c listener) {
    }

    /** Lists the owned items: none are reported. */
    public void a(c listener) {
    }

    /** Releases the service. */
    public void a() {
    }
}
