/*
 * Stand-in for the minified Google Play in-app billing helper, which no package registry serves.
 * It answers unpaid: no purchase starts and no item is owned.
 */
package com.android.vending.a;

/** Stands in for the item details callback. */
public interface b_2 {

    void a(String item, String title, String price, String description);
}
