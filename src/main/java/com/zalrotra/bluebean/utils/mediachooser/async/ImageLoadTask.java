/*
 * Decodes an image file on a background thread. It first reads only the bounds to choose a
 * power-of-two sample size, then decodes the file and sets the bitmap on the ImageView on the UI
 * thread.
 */
package com.zalrotra.bluebean.utils.mediachooser.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 按目标尺寸缩小解码图片文件，完成后显示在ImageView上
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private int size;

    public ImageLoadTask(Context context, ImageView imageView, int size) {
        this.imageView = imageView;
        // A size below 1 is raised to 1, so the halving test below always compares against a
        // positive bound.
        this.size = Math.max(size, 1);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String path = params[0];
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 2的幂次缩小，长宽都不小于size
        int sample = 1;
        // Example with a 1600x1200 image and size 300: 800/600 passes (sample 2), 400/300 passes
        // (sample 4), 200/150 fails, so the image is decoded at 400x300.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap comes from a null path or a file that could not be decoded, and in that
        // case the view keeps what it already showed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
