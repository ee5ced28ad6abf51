/*
 * Gathers file helpers: a byte-for-byte copy, lookups of files under the storage paths that
 * StorageDirs fixes once per process, creation of the app's own folder under the storage root,
 * conversion of a content or file Uri to a filesystem path, and launching a document picker. The
 * picker result returns to the activity's onActivityResult with request code 111. When no picker
 * exists, a dialog is shown instead, with buttons handled by FilePickerOnClickListener and
 * CancelOnClickListener.
 */
package com.milerio.android.f;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.milerio.android.R;
import com.milerio.android.TApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Utility class for code related to File management.
 * 
 */
public final class FileUtils {

    /**
     * Copies a file to another, using a temporary buffer.
     * @throws IOException on I/O errors
     * @param pSourceFile source file to read from
     * @param pDestinationFile destination file to write to
     */
    public static void copyFile(final File pSourceFile, final File pDestinationFile) throws IOException {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            // Copies in 1 KB chunks until read reports end of stream; a 2500-byte file is written
            // as 1024, 1024 and 452 bytes.
            final byte[] buf = new byte[1024];
            fis = new FileInputStream(pSourceFile);
            // The source is opened first, so if it cannot be opened the destination is never
            // created or truncated.
            fos = new FileOutputStream(pDestinationFile);
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output; the copy's own IOException still propagates.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // move on, could not close stream
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // move on, could not close stream
                }
            }
        }
    }

    /**
     * Returns a download file.
     * @param pFileName the download file name
     * @return a file
     */
    public static File getDownloadFile(final String pFileName) {
        // Goes through the shared StorageDirs instance, so the Download folder is fixed the first
        // time any lookup runs.
        return StorageDirs.getInstance().downloadFile(pFileName);
    }

    /**
     * Returns a storage file.
     * @param pFileName the storage file name
     * @return a file in storage directory
     */
    public static File getStorageFile(final String pFileName) {
        // Resolves against the external storage root, not the Download folder.
        return StorageDirs.getInstance().storageFile(pFileName);
    }

    /**
     * Ensure that the application-specific directory exists inside the external storage root path and
     * return the corresponding directory {@link File} object.
     * @param pApplication The application that the folder belongs to
     * @return the application directory
     * @throws IOException if cannot create directory
     */
    public static File ensureAppDirectory(final TApplication pApplication) throws IOException {

        // get directory path
        final File dirFile = StorageDirs.getInstance().storageFile(pApplication.getString(R.string.app_directory_name));

        // ensure directory
        dirFile.mkdirs();

        // check for success
        if (!dirFile.isDirectory()) {
            // mkdirs returns false both on failure and when the folder already exists, so success
            // is judged by isDirectory; an existing regular file with that name also ends here.
            throw new IOException(pApplication.getString(R.string.error_directory_not_created,
                    pApplication.getString(R.string.app_directory_name)));
        }

        return dirFile;
    }

    /**
     * Returns the absolute file path of an URI.
     * @param context the application context
     * @param uri the content URI
     * @return path to the file, null on errors
     */
    public static String getPathFromUri(final Context context, final Uri uri) {

        // Check uri is not null
        // Check scheme is null
        final String scheme = uri != null ? uri.getScheme() : null;
        // A null Uri and a Uri without a scheme, such as a bare relative path, both give null.
        if (scheme == null) {
            return null;
        }

        // If this is a content uri, try to get real file name
        if (scheme.equalsIgnoreCase("content")) {
            String filePath = null;

            // Any resolver exception is swallowed and filePath keeps what was read before it, so a
            // failure that comes after getString still returns the found path.
            try {
                // Try to query the real file name
                final String[] projection = {
                        "_data"
                };
                // Only some providers fill the _data column; when the column is absent, the cursor
                // is empty or the query returns null, the result is null.
                final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    final int columnIndex = cursor.getColumnIndex("_data");
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                // Return found real file name
                return filePath;
            } catch (Exception e) {
                // Return what was found before the exception
                return filePath;
            }
        }

        // URI is a basic file type, just return the file path
        if (scheme.equalsIgnoreCase("file")) {
            return uri.getPath();
        }

        // If the uri is none of the above, we return the uri path directly
        final String uriPath = uri.getPath();
        // Other schemes fall back to the path part, or to the whole Uri text when there is none,
        // as with an opaque Uri such as mailto:x.
        return uriPath != null ? uriPath : uri.toString();
    }

    /**
     * Opens a file picker, or shows a dialog if no file picker is available.
     * @param activity the activity that receives the result
     */
    public static void openFilePicker(final Activity activity) {
        try {
            // Try first Samsung-based intent
            final Intent intent1 = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            intent1.putExtra("CONTENT_TYPE", "*/*");
            List<ResolveInfo> samsungPickers = activity.getPackageManager().queryIntentActivities(intent1,
                    PackageManager.MATCH_DEFAULT_ONLY);
            Intent intent = samsungPickers.size() > 0 ? intent1 : null;

            // If Samsung fails, try Android intent
            if (intent == null) {
                final Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("*/*");
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                List<ResolveInfo> androidPickers = activity.getPackageManager().queryIntentActivities(intent2,
                        PackageManager.MATCH_DEFAULT_ONLY);
                intent = androidPickers.size() > 0 ? intent2 : null;
            }

            // If everything fails, generate an exception to display message
            if (intent == null) {
                // Throwing here sends the no-picker case to the same dialog as a picker that
                // disappears between the query and the launch.
                throw new ActivityNotFoundException();
            }

            activity.startActivityForResult(intent, 111);

        } catch (final ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.no_file_picker_title);
            builder.setMessage(R.string.no_file_picker_message);
            builder.setPositiveButton(R.string.no_file_picker_positive, new FilePickerOnClickListener(activity))
                    .setNegativeButton(R.string.no_file_picker_negative, new CancelOnClickListener());

            final AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
