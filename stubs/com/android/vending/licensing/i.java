/*
 * Stand-in for the Google Play licensing library (LVL), whose minified classes no package
 * registry serves. It always answers "not licensed".
 */
package com.android.vending.licensing;

/** Stands in for the LVL checker callback. */
public interface i {

    /** Allow. */
    void a();

    /** Don't allow. */
    void a(Object reason);

    /** Application error. */
    void a(j errorCode);
}
