/*
 * Runs the capture loop as a Handler state machine. Message 0 starts the preview and asks for a
 * frame, 1 asks for another frame, 2 requests autofocus, and 3 carries a frame's bytes, width and
 * height to decode. requestDecode and pauseDecode move the state between DECODING and PAUSED, and
 * a found barcode sets SUCCESS. Messages other than 0 are ignored unless the state is DECODING, so
 * a pause or a result ends the loop until requestDecode is called again.
 */
package com.milerio.zxing.client.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes camera preview frames and reports found barcodes to a
 * {@link ResultCallback}.
 * 
 * @see ResultCallback
 */
public final class DecodeHandler extends Handler {

    private CameraManager cameraManager;
    private MultiFormatReader decoder;
    /**
     * Holds a DecodeState constant and starts at IDLE.
     */
    private int state; // Enumerated by DecodeState
    private ResultCallback resultCallback;

    /**
     * Counts failed frames in a row since the last message 0, which resets it.
     */
    private int failureCount;

    public DecodeHandler(ResultCallback callback, CameraManager cameraManager,
            MultiFormatReader forReader) {

        Log.d("SimpleBarcodeDecoder", "new decoder instance");

        decoder = forReader;
        this.cameraManager = cameraManager;
        this.resultCallback = callback;

        state = DecodeState.IDLE;
        // The preview starts at construction, before any requestDecode.
        cameraManager.startPreview();
    }

    public final boolean requestDecode(long delayMillis) {
        // While the state is already DECODING, nothing is queued and false is returned, so
        // repeated calls do not add start messages.
        if (state != DecodeState.DECODING) {
            state = DecodeState.DECODING;
            this.sendEmptyMessageDelayed(0, delayMillis);
            return true;
        }
        return false;
    }

    public final boolean pauseDecode() {
        // PAUSED and SUCCESS are left unchanged, so a found result keeps SUCCESS. Only the other
        // states switch to PAUSED and stop the preview.
        if (state == DecodeState.PAUSED | state == DecodeState.SUCCESS) {
            // Do nothing
        } else {
            state = DecodeState.PAUSED;
            cameraManager.stopPreview();
        }
        return false;
    }

    private boolean decodeFrame(byte[] data, int width, int height) {
        boolean success = false;
        PlanarYUVLuminanceSource source = cameraManager
                .buildLuminanceSource(data, width, height);

        // A null luminance source leads to the error log below and a false return.
        BinaryBitmap bitmap = source == null ? null : new BinaryBitmap(
                new HybridBinarizer(source));

        if (bitmap == null) {
            Log.e("SimpleBarcodeDecoder", "Error while retrieving the image");
        } else {
            System.currentTimeMillis();

            // It is a time consuming operation
            Result rawResult = null;
            try {
                // A thrown NotFoundException means no barcode was found in this frame and counts as a failure.
                rawResult = decoder.decodeWithState(bitmap);
            } catch (NotFoundException re) {
                // continue
            } finally {
                // The reader is reset in finally, so state from this frame is never carried into
                // the next one, whether decoding succeeded or threw.
                decoder.reset();
            }

            if (rawResult != null) {
                // Blocking the decode operation, we need a user interaction for
                // enabling it again
                state = DecodeState.SUCCESS;

                // Renders the thumbnail from the same luminance source that was decoded.
                Bitmap barcode = source.renderCroppedGreyscaleBitmap();

                // Send the result to the UI
                resultCallback.showResult(rawResult, barcode);
                success = true;
            }
        }

        return success;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 0 runs in any state. After a pause or a success, frame, focus and decode
        // messages still pending are dropped here.
        if (msg.what == 0 || state == DecodeState.DECODING) {
            switch (msg.what) {
                case 0:
                    cameraManager.startPreview();
                    // The first frame is requested with code 1 and case 1 asks again with code 3.
                    // Only frames requested under code 3 reach decodeFrame.
                    cameraManager.requestPreviewFrame(this, 1);
                    failureCount = 0;
                    break;
                case 1:
                    cameraManager.requestPreviewFrame(
                            this, 3);
                    break;
                case 2:
                    cameraManager.requestAutoFocus();
                    break;
                case 3:
                    boolean success = decodeFrame(
                            (byte[]) msg.obj,
                            msg.arg1,
                            msg.arg2);

                    if (!success) {
                        failureCount++;
                        // The test is for equality, so autofocus is requested once per start. For
                        // example, failures 1 and 2 do nothing, failure 3 requests focus, and
                        // failures 4, 5 and later only ask for more frames.
                        if (failureCount == 3) {
                            // Third failed frame in a row
                            cameraManager.requestAutoFocus();
                        }
                        // No success yet, asking for more image data
                        sendEmptyMessage(1);
                    }

                    break;
            }
        }
    }

}
