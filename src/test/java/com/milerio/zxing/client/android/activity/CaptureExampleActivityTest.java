/*
 * Drives the zxing capture screen under Robolectric with synthetic camera frames. frame draws a
 * barcode with zxing's writer into an NV21 buffer the size the camera is set to. controller plays
 * the surface callbacks so that the camera opens, camera finds that camera by reflection and fixes
 * its preview size, and feed pushes frames through the shadow camera while idling the main looper.
 * The helpers must run in that order, with feed after the scan button. Settings come from the
 * default SharedPreferences, so tests write them before building the activity or before
 * restartCamera.
 */
package com.milerio.zxing.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.milerio.android.R;
import com.milerio.android.FreshApp;
import com.milerio.android.bluescanner.activity.ScannerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CaptureExampleActivityTest extends FreshApp {

    /**
     * Frame size shared by all helpers; camera sets the preview to it so the decoder reads the
     * buffer as drawn.
     */
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    /** A preview frame (NV21) that shows the given code, drawn by zxing core. */
    public static byte[] frame(String text, BarcodeFormat format) throws Exception {
        return frame(text, format, null);
    }

    /** The same, encoded with the given hints (GS1, for example). */
    public static byte[] frame(String text, BarcodeFormat format, java.util.Map<com.google.zxing.EncodeHintType, ?> hints)
            throws Exception {
        // The code is drawn 40 px smaller each way, at 600 by 420, leaving a 20 px border.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, WIDTH - 40, HEIGHT - 40, hints);
        // NV21 is a full-size luma plane plus a half-size interleaved chroma plane: 640*480*3/2 =
        // 460800 bytes.
        byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
        // A luma value of 255 gives a white background.
        java.util.Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Each dark module is set to luma 0 and shifted 20 px right and down; row y
                    // starts at (y+20)*640.
                    yuv[(y + 20) * WIDTH + x + 20] = 0;
                }
            }
        }
        // Chroma from offset 307200 to the end is set to 128, the neutral value, so the frame is
        // grey scale.
        java.util.Arrays.fill(yuv, WIDTH * HEIGHT, yuv.length, (byte) 128);
        return yuv;
    }

    /**
     * Returns the first declared field whose type fits, searching only the runtime class itself
     * and not its superclasses; throws when none fits.
     */
    private static Object field(Object owner, Class<?> type) throws Exception {
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f.get(owner);
            }
        }
        throw new NoSuchFieldException(type.getName());
    }

    /** The activity's controller, after the surface callbacks that Robolectric never calls. */
    public static CaptureController controller(CaptureSkeletonActivity activity, android.view.SurfaceView surface) {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The shadow keeps its callbacks in a set: the controller's comes first, as it was added first
        java.util.List<android.view.SurfaceHolder.Callback> callbacks = new java.util.ArrayList<>(holder.getCallbacks());
        // Boolean keys sort false first, so CaptureController callbacks lead; the sort is stable,
        // so the others keep their set order.
        callbacks.sort(java.util.Comparator.comparing(callback -> !(callback instanceof CaptureController)));
        for (android.view.SurfaceHolder.Callback callback : callbacks) {
            // Lets the controller open the camera on this surface.
            callback.surfaceCreated(holder);
        }
        return activity.getController();
    }

    /** The camera that the controller opened; its size is set to the frames' size. */
    public static Camera camera(CaptureController controller) throws Exception {
        // Two hops: the controller's CameraManager, then the Camera that it holds.
        Camera camera = (Camera) field(field(controller, com.google.zxing.client.android.camera.CameraManager.class), Camera.class);
        Camera.Parameters parameters = camera.getParameters();
        // Set back on the camera so that preview frames are taken as 640 by 480.
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        return camera;
    }

    /** DecodeHandler takes a first frame as message 1, which asks for the frame to decode (message 3); later frames are dropped. */
    public static void feed(Camera camera, byte[] frame) {
        // Idling before every frame lets the messages posted since the last frame run, so each
        // frame meets the decode handler in its current state.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(camera).invokePreviewCallback(frame);
        }
        // The final idle delivers the decode result to the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanButtonDecodesAFedFrameAndShowsTextAndThumbnail() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication());
        // Only QR codes are searched for, the format the first frame carries. commit writes before
        // the activity reads it.
        prefs.edit().putStringSet("ZXING_BARCODE_2D_LIST", java.util.Collections.singleton("QR_CODE")).commit();
        CaptureExampleActivity activity = Robolectric.buildActivity(CaptureExampleActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.contents_text_view);
        assertEquals("Press scan to start", text.getText().toString());

        // Must come before the click, because without the surface callbacks there is no camera to
        // feed.
        CaptureController controller = controller(activity, activity.getSurfaceView());
        activity.findViewById(R.id.scan_button).performClick();
        feed(camera(controller), frame("HELLO 42", BarcodeFormat.QR_CODE));

        assertEquals("HELLO 42", text.getText().toString());
        ImageView thumbnail = activity.findViewById(R.id.barcode_image_view);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        // After a result, the scan button is shown again for the next scan.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_button).getVisibility());

        // formats chosen meanwhile are the ones decoded after a restart over the same surface
        prefs.edit().putStringSet("ZXING_BARCODE_2D_LIST", java.util.Collections.singleton("DATA_MATRIX")).commit();
        // camera(controller) is called again below, so the preview size is set on whatever camera
        // the controller now holds.
        controller.restartCamera();
        activity.findViewById(R.id.scan_button).performClick();
        feed(camera(controller), frame("DM 7", BarcodeFormat.DATA_MATRIX));
        assertEquals("DM 7", text.getText().toString());
    }

    @Test
    public void flashOnAndAutoFocusOffInTheSettingsReachTheScannersCamera() throws Exception {
        ScannerSettingsActivity settings = Robolectric.buildActivity(ScannerSettingsActivity.class).setup().get();
        for (String key : new String[] {"ZXING_FLASH_ENABLED", "ZXING_AUTO_FOCUS_ENABLED"}) {
            Preference checkbox = settings.findPreference(key);
            // The value is true only for the flash key, so flash is switched on and auto focus
            // off. The listener is called directly, without going through the checkbox UI.
            checkbox.getOnPreferenceChangeListener().onPreferenceChange(checkbox, key.contains("FLASH"));
        }
        CaptureExampleActivity activity = Robolectric.buildActivity(CaptureExampleActivity.class).setup().get();
        // The activity is built after the settings change, so it reads them when it opens the
        // camera.
        Camera camera = camera(controller(activity, activity.getSurfaceView()));
        // Flash on shows up as torch mode.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // the third frame without a code would ask the camera to focus
        activity.findViewById(R.id.scan_button).performClick();
        // An all-zero buffer carries no barcode, so every frame fails to decode.
        feed(camera, new byte[WIDTH * HEIGHT * 3 / 2]);
        // With auto focus off, no focus is requested even after several failed frames.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }
}
