/*
 * Makes file paths for new camera pictures and turns them into file Uris for the camera's
 * EXTRA_OUTPUT. It also maps picked file or content Uris back to paths. Two small helpers split a
 * path's file name into base name and extension.
 */
package com.zenvator.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for camera pictures and paths of picked files.
 */
public class FileUtils {

    /**
     * A new file path for a camera picture, in the app's external pictures folder, or in
     * "Pictures" under its internal files folder when there is no external storage.
     */
    public static String createImagePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Fallback when there is no external storage, so a path is always returned.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // The name is distinct only to the millisecond; two calls in the same millisecond get the
        // same path.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Identical to createImagePath.
     */
    public static String createPhotoPath(Context context) {
        return createImagePath(context);
    }

    /** A file: Uri for {@code path} (the camera's EXTRA_OUTPUT). */
    public static Uri getFileUri(Context context, String path) {
        // The context is unused; the Uri wraps the given path.
        return Uri.fromFile(new File(path));
    }

    public static Uri getUriForFile(Context context, String path) {
        return getFileUri(context, path);
    }

    /** The file path of a file: Uri, or of a content: Uri through MediaStore's DATA column; else null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    // The finally block runs on the return above too, so the cursor is always
                    // released.
                    cursor.close();
                }
            }
        }
        // Other schemes, a null cursor or a cursor with no row give null.
        return null;
    }

    /** The file's name without folder and extension: "/a/b/photo.jpg" gives "photo". */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia", and
        // "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension without the dot: "/a/b/photo.jpg" gives "jpg"; "" when there is none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension counts: "a.tar.gz" gives "gz", and ".nomedia" gives "".
        return dot > 0 ? name.substring(dot + 1) : "";
    }
}
