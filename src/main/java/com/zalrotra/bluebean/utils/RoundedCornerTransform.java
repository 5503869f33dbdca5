/*
 * A Picasso transformation that paints the source bitmap through a clamped shader into a rounded
 * rectangle on a new bitmap of the same size, then recycles the source.
 */
package com.zalrotra.bluebean.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds the corners of the image with the given radius in pixels. */
public class RoundedCornerTransform implements Transformation {

    private final int radius;

    public RoundedCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the corners cut away by the round rectangle stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The source has already been drawn into result, so it is recycled here and must not be
        // used afterwards.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key contains the radius, so the same image rounded with two different radii gives
        // two different keys.
        return "rounded(" + radius + ")";
    }
}
