/*
 * Stand-in for the InactivityTimer (obfuscated "p") of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android), which no package registry serves. It closes nothing on inactivity here.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public final class p {

    public p(Activity activity) {
    }

    /** onActivity */
    public void a() {
    }

    /** onPause */
    public void b() {
    }

    /** onResume */
    public void c() {
    }

    /** shutdown */
    public void d() {
    }
}
