package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * Integer ids of the bar-code client, each the app's integer resource of the same role.
 */
public final class ad {
    public static final int a = R.integer.zxing_auto_focus_delay;
    public static final int b = R.integer.zxing_batch_pause;
    public static final int c = R.integer.zxing_history_size;
}
