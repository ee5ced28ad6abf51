/*
 * Reports whether a named file is packaged in the application's assets by trying to open it and
 * then closing the stream at once.
 */
package com.milerio.android.f;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class AssetChecker.
 */
public final class AssetChecker {

    /**
     * Checks if the asset exists.
     * @param context the context
     * @param assetName the asset name
     * @return true, if the asset exists
     */
    public static boolean assetExists(final Context context, final String assetName) {
        boolean exists = true;
        try {
            // Opening is the only existence test, so any IOException, including a missing asset,
            // makes the result false.
            final InputStream inputStream = context.getAssets().open(assetName);
            inputStream.close();
        } catch (IOException e) {
            exists = false;
        }
        return exists;
    }
}
