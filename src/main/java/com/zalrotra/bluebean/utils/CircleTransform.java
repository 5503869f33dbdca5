/*
 * Picasso transformation that rounds images: transform cuts out the centre square, paints it
 * through a clamped shader onto a new ARGB_8888 bitmap as a circle or rounded square, and returns
 * that bitmap. key() includes the radius, so Picasso caches the circle and rounded versions of one
 * image apart.
 */
package com.zalrotra.bluebean.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image to a circle, or, when a corner radius in pixels is given,
 * to a square with rounded corners.
 */
public class CircleTransform implements Transformation {

    private final float radius;

    public CircleTransform() {
        this(0f);
    }

    public CircleTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // For a 400x300 image, size is 300, x is 50 and y is 0, so 50 px are cut from each side.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers the whole image, and
        // recycling it then would free the bitmap still to be drawn from.
        if (squared != source) {
            source.recycle();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        if (radius > 0) {
            canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        } else {
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
        }
        // The pixels are already drawn into result, and Picasso expects the input bitmap to be
        // recycled when a new one is returned.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle(" + radius + ")";
    }
}
