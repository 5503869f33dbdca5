package com.zalrotra.bluebean.activity.richcard.video.record;

import android.graphics.Matrix;

/**
 * TextureView.setTransform用的矩阵：把视频按rotation（角度）旋转后居中裁剪填满View
 */
public class VideoRotation {

    public static Matrix getRotationMatrix(int viewW, int viewH, int videoW, int videoH, int rotation) {
        Matrix matrix = new Matrix();
        if (viewW * viewH == 0 || videoW * videoH == 0) {
            return matrix;
        }
        // TextureView默认把画面拉伸到View大小，先还原为视频原始比例，并以中心为原点
        matrix.setScale(videoW / (float) viewW, videoH / (float) viewH);
        matrix.postTranslate(-videoW / 2f, -videoH / 2f);
        matrix.postRotate(rotation);
        // 旋转后的宽高，90/270度时互换
        boolean swap = (rotation % 180) != 0;
        float rotatedW = swap ? videoH : videoW;
        float rotatedH = swap ? videoW : videoH;
        float scale = Math.max(viewW / rotatedW, viewH / rotatedH);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewW / 2f, viewH / 2f);
        return matrix;
    }
}
