/*
 * Stand-in for the PlanarYUVLuminanceSource of the ZXing Barcode Scanner Android app
 * (com.google.zxing.client.android), which no package registry serves. It wraps zxing core's
 * PlanarYUVLuminanceSource (a final class) and adds the greyscale thumbnail as a Bitmap.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource source;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }

    /**
     * Returns the core thumbnail, half the crop's width and height, where the app's own class
     * renders the crop at full size.
     */
    public Bitmap renderCroppedGreyscaleBitmap() {
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(source.renderThumbnail(), width, height, Bitmap.Config.ARGB_8888);
    }
}
