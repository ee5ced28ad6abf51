package com.google.zxing.client.android;

import com.milerio.android.R;

/**
 * Layout ids of the bar-code client, each the app's layout resource of the same role.
 */
public final class ae {
    public static final int d = R.layout.capture;
}
