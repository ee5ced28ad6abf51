/*
 * Resolves two base folders on external storage, the storage root and a Download folder, and hands
 * out File objects inside them. getInstance() lazily creates one process-wide instance, choosing
 * PublicStorageDirs from FROYO on. Both paths are therefore captured once at first use and do not
 * follow later storage changes.
 */
package com.milerio.android.f;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Helper class for storage directories that provides methods to get application-specific storage
 * folders.
 * <p>
 * This class provides access to files in the external storage root or Download folder. It does not
 * use the public storage files feature; from API level 8 on, {@link #getInstance()} returns a
 * {@link PublicStorageDirs} instead.
 * 
 */
class StorageDirs {

    /** Cached absolute path of the external storage root. */
    private String rootPath;

    /** Cached absolute path of the external storage's Download folder. */
    String downloadPath;

    /**
     * Singleton instance of this class.
     */
    private static StorageDirs instance;

    /**
     * Instantiates a new storage dirs. Use {@link #getInstance()} to get instance of this class.
     */
    StorageDirs() {
        super();
        this.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The default Download path is derived as text only, for example
        // /storage/emulated/0/Download for root /storage/emulated/0; the folder is neither created
        // nor checked.
        this.downloadPath = this.rootPath + "/Download";
    }

    /**
     * Returns a file in Download folder on the external storage.
     * @param pFileName the file name
     * @return a file in download folder
     */
    final File downloadFile(final String pFileName) {
        // Names are joined to the cached path as given, so "a/b.txt" points into a subfolder.
        return new File(this.downloadPath, pFileName);
    }

    /**
     * Returns a file in external storage root.
     * @param pFileName the file name
     * @return a file in external storage root path
     */
    final File storageFile(final String pFileName) {
        return new File(this.rootPath, pFileName);
    }

    /**
     * Gets the single instance of StorageDirs.
     * @return single instance of StorageDirs
     */
    @SuppressLint("NewApi")
    static StorageDirs getInstance() {
        if (instance == null) {
            // Any Throwable while building the public variant, including a linkage error, falls
            // back to the basic root-derived paths.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // < Froyo
                    instance = new StorageDirs();
                } else {
                    instance = new PublicStorageDirs();
                }
            } catch (Throwable e) {
                // fall back to the basic implementation on any failure
                instance = new StorageDirs();
            }
        }
        return instance;
    }
}
