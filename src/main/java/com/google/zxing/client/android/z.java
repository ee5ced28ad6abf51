package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * Bool ids of the bar-code client, each the app's bool resource of the same role.
 */
public final class z {
    public static final int a = R.bool.zxing_batch_enabled;
    public static final int b = R.bool.zxing_flash_enabled;
    public static final int c = R.bool.zxing_silent_scan;
}
