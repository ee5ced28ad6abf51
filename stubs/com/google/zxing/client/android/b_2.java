/*
 * Stand-in for the AmbientLightManager (obfuscated "b") of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android), which no package registry serves. It reads no light sensor here.
 */
package com.google.zxing.client.android;

public final class b_2 {

    /** start */
    public void a() {
    }
}
