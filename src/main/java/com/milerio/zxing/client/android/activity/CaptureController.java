package com.milerio.zxing.client.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.ViewfinderView;
import com.milerio.android.R;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.InactivityTimer;
import com.milerio.zxing.client.android.BarcodePreferences;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Controls the camera and the decoding for a {@link CaptureView}.
 **/
public final class CaptureController implements SurfaceHolder.Callback,
        ResultCallback {

    private BarcodePreferences preferences;
    private Activity activity;

    private ViewfinderView viewfinderView;
    private InactivityTimer inactivityTimer;
    private com.google.zxing.client.android.AmbientLightManager ambientLight;
    private CameraManager cameraManager;
    protected String characterSet;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether start() inits the
     * camera itself or waits for the callback.
     */
    private boolean hasSurface;
    private DecodeHandler decodeHandler;
    /**
     * Remembered so restartCamera can resume scanning after stop() clears it.
     */
    private boolean decodingActive = false;
    /**
     * 0 means the orientation has not been read yet. stop() resets it so the next start reads it
     * again.
     */
    private int savedOrientation;

    protected boolean running = false;
    protected Collection decodeFormats;

    private CaptureView view;

    /**
     * Only stores references, so it may run from the activity constructor before a window exists.
     */
    public CaptureController(Activity activity, CaptureView view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    // OnCreate
    public final void init() {
        // keep screen on
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(activity);
        ambientLight = null;

        savedOrientation = activity.getResources().getConfiguration().orientation;
    }

    /**
     * Does nothing while stopped; the next start picks up the new configuration.
     */
    public final void restartCamera() {
        if (running) {
            // Read before stop(), because stop() clears decodingActive through stopDecoding.
            boolean scanning = decodingActive;
            stop();
            start();
            if (scanning) {
                startDecoding(0L);
            }
        } else {
            // The activity is hidden at the moment
        }
    }

    // OnResume
    public final void start() {
        running = true;

        // Creating the camera manager for the current orientation
        Application application = activity.getApplication();
        // 0 after stop(), so the current orientation is read again here.
        if (savedOrientation == 0) {
            savedOrientation = activity.getResources().getConfiguration().orientation;
        }
        boolean isLandscape = (savedOrientation == Configuration.ORIENTATION_LANDSCAPE);
        // A new camera manager is built on every start, for portrait or landscape.
        cameraManager = new CameraManager(application, isLandscape);

        viewfinderView = view.getViewfinderView();
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setVisibility(View.VISIBLE);

        // Reading settings, before initCamera builds the decoder from them
        preferences = BarcodePreferences.getInstance(activity);
        characterSet = preferences.getDefaultCharset();
        decodeFormats = preferences.getDecodeFormats();

        // Starting the decode handler
        decodeHandler = null;
        SurfaceHolder surfaceHolder = view.getSurfaceView().getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push buffers must be requested explicitly before Honeycomb. Later versions set this
            // automatically.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }

        // Ambient light
        if (ambientLight != null) {
            ambientLight.start();
        }

        // Inactivity timer
        inactivityTimer.onResume();

    }

    // OnPause
    public final void stop() {
        running = false;
        // Must run before decodeHandler is cleared, since stopDecoding does nothing without a
        // handler.
        stopDecoding();

        decodeHandler = null;
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // With no surface yet, the pending callback is removed so surfaceCreated cannot init the
        // camera while stopped.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = view.getSurfaceView()
                    .getHolder();
            surfaceHolder.removeCallback(this);
        }

        savedOrientation = 0;
    }

    // OnDestroy
    public final void release() {
        inactivityTimer.shutdown();
    }

    public static boolean isScanKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA;
    }

    /**
     * @param holder
     *            The surface view holder
     * @see SurfaceHolder.Callback
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Ignores null and repeated callbacks, so the camera is initialized once per surface.
        if (holder != null && !hasSurface) {
            this.hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * @param holder
     *            The surface view holder
     * @see SurfaceHolder.Callback
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The next start() then waits for surfaceCreated again.
        this.hasSurface = false;
    }

    /**
     * @param holder
     *            The surface view holder
     * @see SurfaceHolder.Callback
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
    }

    /**
     * Called back by the {@link DecodeHandler} every time a barcode is found
     * 
     * @param rawResult
     *            The barcode result
     * @param barcode
     *            The thumbnail for displaying
     * @see ResultCallback
     */
    @Override
    public final void showResult(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        view.showResult(rawResult, barcode);
    }

    /**
     * Initializes the camera and creates the decode handler.
     * 
     * @param surfaceHolder
     *            The surface holder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openDriver(surfaceHolder);

            // Built only once per start, because start() clears the handler.
            if (decodeHandler == null) {
                Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
                        DecodeHintType.class);
                // Falls back to re-reading the preferences when no formats were loaded or the set
                // is empty.
                if (decodeFormats == null || decodeFormats.isEmpty()) {
                    decodeFormats = preferences.getDecodeFormats();
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

                // EnumMap accepts a null value; the presence of this key is what sets the hint.
                hints.put(DecodeHintType.ASSUME_GS1, null);

                if (characterSet != null) {
                    hints.put(DecodeHintType.CHARACTER_SET, characterSet);
                }
                // Lets the reader report found points to the viewfinder.
                ViewfinderResultPointCallback callback = new ViewfinderResultPointCallback(
                        view.getViewfinderView());
                hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);
                MultiFormatReader reader = new MultiFormatReader();
                reader.setHints(hints);

                decodeHandler = new DecodeHandler(this, cameraManager,
                        reader);
            }

        } catch (Throwable th) {
            Log.e("CaptureActivitySkeleton",
                    "Error while initializing the camera", th);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.app_name));
            builder.setMessage(activity.getString(R.string.zxing_camera_error));
            builder.setPositiveButton(R.string.zxing_ok, new FinishListener(activity));
            builder.setOnCancelListener(new FinishListener(activity));
            builder.show();
        }
    }

    /**
     * Starts the decoding operation.
     * 
     * @param delay
     *            The delay before starting the decoding operation
     * @return <code>true</code> if the decoding operation is started,
     *         <code>false</code> otherwise
     */
    public final boolean startDecoding(long delay) {
        // False until initCamera has created a handler, for example before surfaceCreated.
        if (decodeHandler != null) {
            decodingActive = true;
            // A request made while decoding is already running is dropped, but the UI is still
            // switched to scanning.
            decodeHandler.requestDecode(delay);
            viewfinderView.setVisibility(View.VISIBLE);
            view.hideResultViews();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops the decoding operation.
     * 
     * @return <code>true</code> if the decoding operation is stopped,
     *         <code>false</code> otherwise
     */
    public final boolean stopDecoding() {
        if (decodeHandler != null) {
            decodingActive = false;
            decodeHandler.pauseDecode();
            viewfinderView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

}
