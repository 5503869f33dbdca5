package com.zalrotra.bluebean.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Saving bitmaps to files and loading them from files or the network. */
public class ImageSaver {

    /** Writes the bitmap as JPEG to dir/name, creating dir; returns the file, or null on failure. */
    public static File savePhotoToSDCard(String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            writeJpeg(new FileOutputStream(file), bitmap);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes a file of the app's private files dir; null when it is missing or unreadable. */
    public static Bitmap getBitmap(Context context, String fileName) {
        try {
            InputStream in = context.openFileInput(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Downloads and decodes an image. */
    public static Bitmap getNetBitmap(String url) throws AppException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw AppException.http(status);
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw AppException.network(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Scales the bitmap down, keeping its shape, so that it fits the activity's screen. */
    public static Bitmap reDrawBitMap(Activity activity, Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
                (float) metrics.heightPixels / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes the bitmap as JPEG to the app's private files dir under fileName. */
    public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
        writeJpeg(context.openFileOutput(fileName, Context.MODE_PRIVATE), bitmap);
    }

    private static void writeJpeg(OutputStream out, Bitmap bitmap) throws IOException {
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
