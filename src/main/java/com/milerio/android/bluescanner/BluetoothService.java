package com.milerio.android.bluescanner;

import com.milerio.getblue.android.service.GetBlueServiceLocal;

/**
 * The data-reader service of the app, bound in the same process.
 */
public final class BluetoothService extends GetBlueServiceLocal {
}
