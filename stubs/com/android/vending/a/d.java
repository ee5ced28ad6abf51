/*
 * Stand-in for the minified Google Play in-app billing helper, which no package registry serves.
 * It answers unpaid: no purchase starts and no item is owned.
 */
package com.android.vending.a;

/** Stands in for the billing error, holding a code from -101 to -109. */
public class d extends Exception {

    private final int code;

    public d(int code) {
        super("Billing error " + code);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
