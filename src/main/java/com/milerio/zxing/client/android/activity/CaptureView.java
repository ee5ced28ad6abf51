/*
 * Lists what the controller needs from its host screen: the two views it draws into, and how to
 * show or hide a scan result.
 */
package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;

public interface CaptureView {

    void showResult(Result result, Bitmap barcode);

    void hideResultViews();

    ViewfinderView getViewfinderView();

    SurfaceView getSurfaceView();

}
