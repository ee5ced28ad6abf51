/*
 * Stand-in for the Google Play licensing library (LVL), whose minified classes no package
 * registry serves. It always answers "not licensed".
 */
package com.android.vending.licensing;

import android.content.Context;

import com.milerio.commons.logger.Logger;

/** Stands in for the LVL license checker. */
public class e {

    /**
     * Every argument is dropped here, so the policy and public key play no part, unlike the LVL
     * checker, which consults its policy and verifies server responses with the key.
     */
    public e(Context context, r policy, String publicKey, Logger logger) {
    }

    /** Checks the license: the answer is always "not licensed". */
    public void a(i callback) {
        callback.a((Object) "NOT_LICENSED");
    }

    /** Releases the checker. */
    public void a() {
    }
}
