package com.zalrotra.bluebean.widget.folding;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * SlidingPaneLayout that can be locked against dragging and that tells an
 * ImageViewStateCallBack when its pane has opened or closed, however that happened.
 */
public class FoldingPaneLayout extends SlidingPaneLayout {

    public interface ImageViewStateCallBack {
        void onImageOpen();

        void onImageClose();
    }

    private boolean locked;
    private ImageViewStateCallBack imageViewStateCallBack;

    public FoldingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                if (imageViewStateCallBack != null) {
                    imageViewStateCallBack.onImageOpen();
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                if (imageViewStateCallBack != null) {
                    imageViewStateCallBack.onImageClose();
                }
            }
        });
    }

    public void setImageViewStateCallBack(ImageViewStateCallBack callBack) {
        imageViewStateCallBack = callBack;
    }

    /**
     * While locked the pane does not follow drags; openPane and closePane still work.
     */
    public void setLock(boolean lock) {
        locked = lock;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
