/*
 * Resolves a picked Uri to a file path. File Uris give their path directly, document Uris are sent
 * by provider authority to an external-storage path, a downloads row or a media row, and other
 * content Uris are queried as they are. Rows are read through getDataColumn, which takes the _data
 * column of the first match. Each failed case ends in null, so callers must check the result.
 */
package com.zalrotra.bluebean.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** Turns a picked Uri (file, media or document Uri) into a file path. */
public class FilePathUtils {

    /** The file path behind the Uri, or null when it cannot be found. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest, e.g. "image:42" or "primary:DCIM/a.jpg", where
            // split[0] is the type or volume and split[1] the row id or relative path.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
                // "primary:DCIM/a.jpg" becomes the external storage directory followed by
                // "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                long id;
                try {
                    // A download id that is not a number gives null instead of an exception.
                    id = Long.parseLong(split[0]);
                } catch (NumberFormatException e) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id);
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any media type other than video or audio is looked up among images.
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is the row _id in the chosen media table.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /** True for a plain MediaStore Uri (content://media/...), as the old gallery returns. */
    public static boolean isOldMedia(Uri uri) {
        return "media".equals(uri.getAuthority());
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        // A null cursor means the provider could not answer the query.
        if (cursor == null) {
            return null;
        }
        try {
            // If no row matches, the result is null; getColumnIndexOrThrow throws when the
            // provider has no _data column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
