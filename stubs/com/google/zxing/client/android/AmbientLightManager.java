/*
 * Stand-in for the AmbientLightManager of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android), which no package registry serves. It reads no light sensor here.
 */
package com.google.zxing.client.android;

public final class AmbientLightManager {

    public void start() {
    }
}
