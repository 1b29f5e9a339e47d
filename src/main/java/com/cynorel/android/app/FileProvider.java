/*
 * Serves files from the app's private files directory to other apps as read-only descriptors, and
 * refuses any path that resolves outside that directory. Only getType and openFile do work; query,
 * insert, update and delete all throw. The MIME type is guessed from the URI's file name, with a
 * type query parameter as the fallback.
 */
package com.cynorel.android.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class FileProvider extends ContentProvider {
    /**
     * Content URI with this provider's authority; openFile resolves a URI's path under
     * getFilesDir().
     */
    public static final Uri contentUri = Uri.parse("content://com.rennolix.downloaderall/downloads/");
    private static final String TAG = "FileProvider";

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String contentTypeFromName = URLConnection.guessContentTypeFromName(uri.toString());
        // When the name's extension gives no known type, the type query parameter is used; the
        // result is null if neither gives one.
        if(contentTypeFromName == null) contentTypeFromName = uri.getQueryParameter("type");
        return contentTypeFromName;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File baseDir = getContext().getFilesDir();
        // The URI path is joined to the files directory, so /downloads/a.mp4 maps to
        // <filesDir>/downloads/a.mp4.
        File file = new File(baseDir, uri.getPath());
        Log.d(TAG, file.getAbsolutePath());
        // The requested mode is ignored and the file is always opened read-only; a path that
        // escapes the directory through .. fails the same way as a missing file.
        if (isInside(baseDir, file) && file.exists()) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        throw new FileNotFoundException(uri.getPath());
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
     * separator stops a sibling such as files2 from matching a base named files. The base
     * directory itself does not count as inside, and an I/O error yields false.
     */
    private static boolean isInside(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }
}
