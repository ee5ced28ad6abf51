/*
 * Stand-in for the camera.FrontLightMode of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android.camera), which no package registry serves: the flash settings.
 */
package com.google.zxing.client.android.camera;

public enum FrontLightMode {
    ON,
    AUTO,
    OFF
}
