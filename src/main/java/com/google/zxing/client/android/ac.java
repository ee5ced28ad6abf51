package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * View ids of the bar-code client's capture layout, each the app's id resource of the same role.
 */
public final class ac {
    public static final int f = R.id.contents_text_view;
    public static final int g = R.id.barcode_image_view;
    public static final int h = R.id.preview_view;
    public static final int i = R.id.result_view;
    public static final int j = R.id.scan_button;
    public static final int k = R.id.viewfinder_view;
}
