package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * Array ids of the bar-code client, each the app's array resource of the same role.
 */
public final class y {
    public static final int a = R.array.zxing_charsets;
}
