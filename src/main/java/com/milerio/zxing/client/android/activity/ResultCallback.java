/*
 * Receives each decoded barcode and its greyscale thumbnail from DecodeHandler; CaptureController
 * implements it.
 */
package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ResultCallback {

    void showResult(Result rawResult, Bitmap barcode);

}
