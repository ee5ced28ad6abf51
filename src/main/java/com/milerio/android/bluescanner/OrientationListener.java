/*
 * Watches the sensor orientation and tells the activity about a configuration change only when the
 * derived screen orientation changes. computeOrientation combines the display rotation with the
 * screen width and height to decide whether the device is naturally portrait or landscape. It then
 * maps the rotation to an ActivityInfo constant. The constructor enables the listener and records
 * the starting orientation, and each event compares against that stored value.
 */
package com.milerio.android.bluescanner;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.milerio.android.bluescanner.activity.ScannerBaseActivity;

public final class OrientationListener extends OrientationEventListener {
	/** the BlueScanner activity */
	private ScannerBaseActivity activity;

	/**
	 * Last ActivityInfo orientation passed on; it starts from the orientation computed at
	 * construction.
	 */
	private int lastOrientation;

	public OrientationListener(final Context context, final ScannerBaseActivity activity) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.activity = activity;
		enable();
		// The baseline is taken up front, so events seen before any real rotation change produce
		// no call.
		lastOrientation = computeOrientation();
	}

	@Override
	public final void onOrientationChanged(final int degrees) {
		// The sensor degrees are ignored; the result depends on the display rotation alone, so
		// small tilts that leave the rotation unchanged trigger nothing.
		final int orientation = computeOrientation();
		if (lastOrientation != orientation) {
			this.activity.onConfigurationChanged(null);
			lastOrientation = orientation;
		}
	}

	/**
	 * Compute current screen orientation.
	 *
	 * @return constant from {@link ActivityInfo}
	 */
	private int computeOrientation() {
		final int currentRotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();

		/*
		 * Get width and height of the screen to tell whether the device's
		 * natural orientation is portrait or landscape.
		 */

		final DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		final int orientation;
		// if the device's natural orientation is portrait:
		if ((currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180) && height > width || (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) && width > height) {
			switch (currentRotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				Log.e("blsc", "Unknown screen orientation. Defaulting to portrait.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			// if the device's natural orientation is landscape or if the
			// device
			// is square:
			switch (currentRotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				Log.e("blsc", "Unknown screen orientation. Defaulting to " + "landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}

		return orientation;
	}

}
