package com.veldetra.sleepyalarm.Objects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Finds the file path of an audio document picked with ACTION_GET_CONTENT, so MyServiceAlarmMusic
 * can play it later by path. Returns null when no path is found.
 */
public class ClassRealPath {

    private static final String TAG = "ClassRealPath";

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:Music/song.mp3" or "audio:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                return getDataColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Audio.Media._ID + " = ?", new String[]{split[1]});
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /** Reads the _data column (the file path) of the first row the query finds. */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // A provider without a _data column has no file path to give.
            Log.e(TAG, "getDataColumn: " + e.getMessage(), e);
        }
        return path;
    }
}
