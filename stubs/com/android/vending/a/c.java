/*
 * Stand-in for the minified Google Play in-app billing helper, which no package registry serves.
 * It answers unpaid: no purchase starts and no item is owned.
 */
package com.android.vending.a;

/** Stands in for the purchase callback. */
public interface c {

    void a(String item, int responseCode, long purchaseTime, String developerPayload);
}
