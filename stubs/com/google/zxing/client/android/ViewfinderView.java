/*
 * Stand-in for the ViewfinderView of the ZXing Barcode Scanner Android app (com.google.zxing.client.android),
 * which no package registry serves: the view over the camera preview; it draws no frame or result points here.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
    }

    public void addPossibleResultPoint(ResultPoint point) {
    }
}
