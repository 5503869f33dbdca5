package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Reading what a Uri string or a plain file path points at. */
public class UriUtils {

    public static InputStream getInputStreamFromUriString(String uriString, Context context) throws IOException {
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getScheme() == null ? uriString : uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /** The resolver's type for a content Uri, otherwise a guess from the file name. */
    public static String getMimeType(String uriString, Context context) {
        String type = null;
        Uri uri = Uri.parse(uriString);
        if ("content".equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        } else {
            type = URLConnection.guessContentTypeFromName(uriString);
        }
        return type == null ? "application/octet-stream" : type;
    }
}
