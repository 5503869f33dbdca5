/*
 * Encodes text as a QR code with ZXing, then copies the resulting bit matrix into an Android
 * bitmap with one black or white pixel per matrix cell.
 */
package com.zalrotra.bluebean.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** QR code images. */
public class QRCodeUtils {

    private static final int SIZE = 400;

    /** A black-on-white QR code of the text, SIZE pixels square. */
    public static Bitmap CreateTwoDCode(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Non-ASCII text is encoded as UTF-8 bytes instead of in the writer's default character
        // set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        // Width and height are read from the matrix itself, so the pixel array matches whatever
        // size the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is row-major: pixel (x, y) is at y * width + x. For example, (3, 2) in
                // a 400-wide image is index 803.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
