package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * String ids of the bar-code client, each the app's string resource of the same role.
 */
public final class ah {
    public static final int a = R.string.zxing_default_scanner;
    public static final int b = R.string.app_name;
    public static final int I = R.string.zxing_camera_error;
    public static final int l = R.string.zxing_ok;
    public static final int ao = R.string.zxing_auto_focus_delay_summary;
    public static final int ap = R.string.zxing_batch_pause_summary;
    public static final int aq = R.string.zxing_scanner_summary;
    public static final int ar = R.string.zxing_no_camera;
    public static final int as = R.string.zxing_scanner_changed;
    public static final int at = R.string.zxing_scanner_changed_button;
    public static final int au = R.string.zxing_scanner_changed_title;
    public static final int av = R.string.zxing_history_size_summary;
}
