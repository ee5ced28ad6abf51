/*
 * Refines StorageDirs by replacing the derived Download path with the platform's public downloads
 * directory when that directory exists.
 */
package com.milerio.android.f;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

/**
 * Implementation of {@link StorageDirs} that uses public storage files feature to access files in
 * download folder. This class should not be used below {@code Build.VERSION_CODES.FROYO} API level.
 * 
 */
@SuppressLint("NewApi")
final class PublicStorageDirs extends StorageDirs {

    /**
     * Instantiates a new PublicStorageDirs. Use {@link StorageDirs#getInstance()} instead.
     */
    PublicStorageDirs() {

        // do base class initialization
        // creates proper download path at 'download'
        super();

        // overwrite download path with results of public storage directory
        final File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The superclass constructor has already set downloadPath to the root plus "/Download";
        // the path is overwritten only when the public folder exists and differs, otherwise the
        // derived path stays.
        if (downloadFolder.exists() && !downloadFolder.getAbsolutePath().equals(this.downloadPath)) {
            this.downloadPath = downloadFolder.getAbsolutePath();
        }
    }
}
