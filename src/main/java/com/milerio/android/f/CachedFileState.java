/*
 * Remembers a file's size and modification time across runs, so callers can compare a saved
 * snapshot with the file on disk. The constructor binds the file and, when a context is given, a
 * private preferences store named after the package and the supplied name. read() loads the last
 * saved snapshot into the fields, save() takes a fresh snapshot from the file and persists it, and
 * the getters return whatever the last read or save left. Without a context, nothing is persisted
 * and read() leaves the fields unchanged.
 */
package com.milerio.android.f;

import android.content.Context;
import android.content.SharedPreferences;

import com.milerio.commons.logger.Logger;

import java.io.File;

/**
 * The Class CachedFileState.
 */
public final class CachedFileState {

    /** The shared preferences. */
    private SharedPreferences prefs;

    /** The logger. */
    private Logger logger = null;

    /** The file. */
    private File file = null;

    /** Has the state file been initialized? */
    private boolean initialized = false;

    /** The file size. */
    private long size = 0;

    /** The last modification time of the file. */
    private long lastModified = 0;

    /**
     * Creates a file state. If the context is null no preferences are used, only the internal member
     * variables.
     * @param context the context
     * @param fileName the file name
     * @param file the file
     * @param logger the logger
     */
    public CachedFileState(final Context context, final String fileName, final File file, final Logger logger) {
        super();
        this.logger = logger;
        this.file = file;
        if (context == null) {
            this.prefs = null;
        } else {
            // The package prefix keeps store names distinct per app: for package a.b and name "x"
            // the store is "a.b.x".
            String stateFileName = context.getPackageName() + "." + fileName;
            logger.debug("CachedFileState: state file name='%s'", stateFileName);
            this.prefs = context.getSharedPreferences(stateFileName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads the file state.
     */
    public final void read() {
        if (this.prefs != null) {
            // Missing keys fall back to false and 0, so before the first save the snapshot reads
            // as uninitialized, with size 0 and time 0.
            this.initialized = this.prefs.getBoolean("init", false);
            this.size = this.prefs.getLong("size", 0);
            this.lastModified = this.prefs.getLong("lastModified", 0);

            this.logger.debug("CachedFileState.read: initialized='%b'", this.initialized);
            this.logger.debug("CachedFileState.read: file size='%d'", this.size);
            this.logger.debug("CachedFileState.read: last modified='%d'", this.lastModified);
        }
    }

    /**
     * Saves the file state.
     */
    public final void save() {
        // The fields are refreshed from the file even when prefs is null, so the in-memory
        // snapshot still follows each save.
        this.initialized = true;
        this.size = file.length();
        this.lastModified = file.lastModified();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("init", this.initialized);
            editor.putLong("size", this.size);
            editor.putLong("lastModified", this.lastModified);
            // apply() writes asynchronously, but the fields were already updated, so the getters
            // see the new values immediately.
            editor.apply();

            this.logger.debug("CachedFileState.read: initialized='%b'", this.initialized);
            this.logger.debug("CachedFileState.read: file size='%d'", this.size);
            this.logger.debug("CachedFileState.read: last modified='%d'", this.lastModified);
        }
    }

    /**
     * Gets the file size.
     * @return the file size
     */
    public final long getSize() {
        return size;
    }

    /**
     * Gets the last modified time.
     * @return the last modified time.
     */
    public final long getLastModified() {
        return lastModified;
    }
}
