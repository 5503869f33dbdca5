/*
 * Draws an image using the inherited FitImageView behaviour, with every constructor setting
 * fitValue to 168. On API level 19 and below, after the normal draw it paints two opaque light
 * gray shapes over the top-left and top-right corners, so the top edge looks rounded. Later
 * platforms draw only the image. Both shapes are rebuilt on every draw from the current width and
 * cornerRadius.
 */
package com.zalrotra.bluebean.widget.ImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

public class UpRoundFitImageView extends FitImageView {

    /**
     * Radius in pixels: 1.4 dp scaled by screen density, e.g. 2.8 px at density 2.0. getContext()
     * is usable here because field initializers run after the View constructor has set the
     * context.
     */
    private float cornerRadius = 1.4f * getContext().getResources().getDisplayMetrics().density;

    public UpRoundFitImageView(Context context) {
        super(context);
        fitValue = 168;
    }

    public UpRoundFitImageView(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        fitValue = 168;
    }

    public UpRoundFitImageView(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fitValue = 168;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Older platforms get the top corners masked with rounded shapes painted over the image
        if (Build.VERSION.SDK_INT <= 19) {
            // About 0.7071. The points at (0, r), ((1 − cos45)·r, (1 − cos45)·r) and (r, 0) lie on
            // the circle of radius r centred at (r, r), so the inner edge of the mask follows that
            // quarter arc.
            float cos45 = (float) Math.sqrt(2) / 2;
            Paint cPaint = new Paint();
            cPaint.setAntiAlias(true);
            cPaint.setPathEffect(new CornerPathEffect(cornerRadius));
            cPaint.setColor(0xffeaeaea);
            cPaint.setStyle(Paint.Style.FILL);
            Path cPath2 = new Path();

            // Starts outside the view at (−r, −r) so the filled shape covers the whole corner
            // beyond the arc.
            cPath2.moveTo(-cornerRadius, -cornerRadius);
            cPath2.lineTo(-cornerRadius, cornerRadius * 2);
            cPath2.lineTo(-(1 - cos45) * cornerRadius, (1 + cos45) * cornerRadius);
            cPath2.lineTo(0, cornerRadius);
            cPath2.lineTo((1 - cos45) * cornerRadius, (1 - cos45) * cornerRadius);
            cPath2.lineTo(cornerRadius, 0);
            cPath2.lineTo((1 + cos45) * cornerRadius, -(1 - cos45) * cornerRadius);
            cPath2.lineTo(cornerRadius * 2, -cornerRadius);
            cPath2.close();

            Path cPath4 = new Path();
            // Mirror image of cPath2 across the right edge: every x becomes getWidth() minus the
            // left-corner x.
            cPath4.moveTo(getWidth() + cornerRadius, -cornerRadius);
            cPath4.lineTo(getWidth() + cornerRadius, cornerRadius * 2);
            cPath4.lineTo(getWidth() + (1 - cos45) * cornerRadius, (1 + cos45) * cornerRadius);
            cPath4.lineTo(getWidth(), cornerRadius);
            cPath4.lineTo(getWidth() - (1 - cos45) * cornerRadius, (1 - cos45) * cornerRadius);
            cPath4.lineTo(getWidth() - cornerRadius, 0);
            cPath4.lineTo(getWidth() - (1 + cos45) * cornerRadius, -(1 - cos45) * cornerRadius);
            cPath4.lineTo(getWidth() - cornerRadius * 2, -cornerRadius);
            cPath4.close();

            // Drawn after super.onDraw so the masks cover the image.
            canvas.drawPath(cPath2, cPaint);
            canvas.drawPath(cPath4, cPaint);
        }
    }
}
