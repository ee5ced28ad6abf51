/*
 * Stand-in for the Google Play licensing library (LVL), whose minified classes no package
 * registry serves. It always answers "not licensed".
 */
package com.android.vending.licensing;

/** Stands in for the LVL application error codes. */
public enum j {
    NOT_MARKET_MANAGED
}
