/*
 * Stand-in for the Google Play licensing library (LVL), whose minified classes no package
 * registry serves. It always answers "not licensed".
 */
package com.android.vending.licensing;

import android.content.Context;

/** Stands in for the LVL policy: no licensed response is ever cached. */
public class r {

    public r(Context context, AESObfuscator obfuscator) {
    }

    /** Stores the validity time; the stand-in keeps none. */
    public void a(long validityTime) {
    }

    /** The last response: never RETRY, never licensed. */
    public o b() {
        return o.NOT_LICENSED;
    }

    /** The validity time in ms; 0 means none. */
    public long c() {
        return 0L;
    }
}
