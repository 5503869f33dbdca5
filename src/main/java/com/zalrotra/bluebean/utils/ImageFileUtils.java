/*
 * Prepares images for loading and upload, and tells local paths apart from server image paths.
 * resizePictureDegree drives the main flow. It reads the EXIF orientation when asked and decodes
 * only the bounds. It then asks calculateInSampleSize for an integer factor against a 600 by 800
 * target. Only when shrinking or rotation is needed does it fully decode, rotate and save a new
 * JPEG; otherwise it returns a File for the original path. Saved copies go into a BlueBean folder
 * under external storage, resolved once when the class loads.
 */
package com.zalrotra.bluebean.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ImageFileUtils {
    /**
     * Resolved once at class initialization, so a later change of storage location within the same
     * process is not picked up.
     */
    private final static String externalStorageDir = Environment.getExternalStorageDirectory()
            .toString();
    private static final String appPictureDir = externalStorageDir + File.separator
            + "BlueBean" + File.separator;

    //判断String否是本地文件
    public static boolean isFile(String str) {
        if (str == null) {
            return false;
        }
        // Server image paths, with or without the leading slash, are never treated as local files.
        if (str.startsWith("/images") || str.startsWith("images")) {
            return false;
        }
        // The result comes from constructing a File, which does not touch the disk, so any other
        // non-null string gives true whether or not the file exists.
        boolean filisok = false;
        File file;
        try {
            file = new File(str);
            if (file != null) {
                filisok = true;
            }
        } catch (Exception e) {//Catch exception if any
        }
        return filisok;
    }

    public static File getValidPicassoFile(String pathOrUrl) {

        // Wraps the string without checks; a null pathOrUrl makes the File constructor throw
        // NullPointerException.
        return new File(pathOrUrl);
    }

    public static String getValidPicassoStr(String pathOrUrl) {
        if (pathOrUrl != null && !pathOrUrl.isEmpty()) {
            // Server-relative image and captcha paths get the API base prefixed. /images/a.png
            // gains only the host part, while images/a.png also gains a separating slash. Other
            // strings, such as full URLs or local paths, pass through unchanged.
            if (pathOrUrl.startsWith("/images") || pathOrUrl.startsWith("/captcha")) {
                pathOrUrl = "https://api.example:9443" + pathOrUrl;
            } else if (pathOrUrl.startsWith("images") || pathOrUrl.startsWith("captcha")) {
                pathOrUrl = "https://api.example:9443/" + pathOrUrl;
            }
        } else {
            // Null or empty input becomes the placeholder noURL, so callers always receive a
            // non-null string.
            pathOrUrl = "noURL";
        }
        return pathOrUrl;
    }

    public static float calculateInSampleSizeFloat(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        //做除法，注意int相除会变成0的大坑
        float heightscale, widthscale;
        // Casting before dividing keeps the fraction: a 2000-high image against an 800 target
        // gives 2.5, not 2.
        heightscale = (float) height / reqHeight;
        widthscale = (float) width / reqWidth;//应该缩放成的倍数

        // The smaller ratio is taken so that neither side drops below its target; for example,
        // 2000 high by 3000 wide against 800 by 600 gives min(2.5, 5) = 2.5.
        float scale = Math.min(heightscale, widthscale);

        return scale;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight, int degree) {

        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;

        // At 90 or 270 degrees the stored image is sideways, so width and height are swapped
        // before comparing with the upright target.
        if (degree == 90 || degree == 270) {//旋转方向不对的，长和宽要换一下
            height = options.outWidth;
            width = options.outHeight;
        }
        float heightScale = (float) height / reqHeight;
        float wightScale = (float) width / reqWidth;
        // The cast truncates: ratios of 5.0 and 6.67 give 5, and an image smaller than the target
        // gives 0, which the caller does not treat as shrinking because it checks for a value
        // above 1.
        int scale = (int) (Math.min(heightScale, wightScale));
        return scale;
    }

    /**
     * 图片压缩为 800*600
     * @param needChangeDegree
     *            true 需要处理角度问题（拍照上传用true）
     * @return filepath 为 null 时返回 null
     */
    public static File resizePictureDegree(String filepath, boolean needChangeDegree) {
        if (filepath == null) {//文件不存在，返回null，否则NullPointException
            return null;
        }
        File file;
        int degree = 0;
        if (needChangeDegree) {
            // 首先求出图片实际旋转角度
            try {
                ExifInterface exif = new ExifInterface(filepath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Only the three rotation tags and the normal tag set the degree. Flipped or
                // transposed orientations, and an unreadable EXIF block, leave it at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                        degree = 0;
                        break;
                }
            } catch (IOException exception) {

            }
        }
        // 首先不加载图片,仅获取图片尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置为ture,只读取图片尺寸
        opts.inJustDecodeBounds = true;
        // 添加的设置更能节省内存
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap, so the full image is not held in memory yet.
        BitmapFactory.decodeFile(filepath, opts);
        // Calculate inSampleSize
        // 计算缩放比
        int scale = calculateInSampleSize(opts, 600, 800, degree);
        opts.inSampleSize = scale;
        //需要缩小 或者 需要旋转
        if (opts.inSampleSize > 1 || (needChangeDegree && degree != 0)) {
            // 表明读取的整张图片
            opts.inJustDecodeBounds = false;
            // 设置了此属性一定要记得将值设置为true
            opts.inInputShareable = true;
            // 使系统内存不足时系统可以回收bitmap
            opts.inPurgeable = true;
            // The second decode uses the sample size, and it may still return null for an
            // unreadable file, which is handled below.
            Bitmap bitmapTemp = BitmapFactory.decodeFile(filepath, opts);

            // 处理角度问题
            Matrix m = new Matrix();
            // A degree of 0 gives an identity rotation, so shrink-only cases pass through
            // createBitmap without turning.
            m.setRotate(degree);
            if (bitmapTemp != null) {
                bitmapTemp = Bitmap
                        .createBitmap(bitmapTemp, 0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight(),
                                m, true);
            }

            // If decoding failed, a File for the original path is returned instead of null.
            if (bitmapTemp == null) {
                file = new File(filepath);
            } else {
                // The copy is named from the current time in milliseconds and written under
                // appPictureDir; this method does not delete the original.
                file = ImageSaver
                        .savePhotoToSDCard(appPictureDir, System.currentTimeMillis() + ".jpg",
                                bitmapTemp);
            }
        } else {
            file = new File(filepath);
        }
        return file;
    }
}
