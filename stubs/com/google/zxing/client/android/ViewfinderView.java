/*
 * Stand-in for the ViewfinderView of the ZXing Barcode Scanner Android app (com.google.zxing.client.android),
 * which no package registry serves: the view over the camera preview that collects the possible result points.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.h;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

    private h cameraManager;
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(h cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
    }
}
