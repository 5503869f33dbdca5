/*
 * A ListView that reports touches landing where there is no item, and lets a listener decide
 * whether such a touch counts as handled.
 */
package com.zalrotra.bluebean.activity.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BlankListView extends ListView {


    private OnTouchInvalidPositionListener touchInvalidListener;

    public BlankListView(Context context) {
        super(context);
    }

    public BlankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlankListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        touchInvalidListener = listener;
    }

    /**
     * 接口，如果在listview内touch事件发生在有效区域之外，它就能被探测到。
     */
    public interface OnTouchInvalidPositionListener {

        /**
         * 当测测到触摸事件发生的区域无对应的adapter数据时对象被调用
         *
         * @return 是否消化了这个触摸事件。如果false则忽略这个事件。
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retValue;
        if (touchInvalidListener == null){
            retValue = super.onTouchEvent(ev);
        }else if (!isEnabled()) {
            // When disabled, the touch is consumed only if the view is clickable or
            // long-clickable, and the list itself never gets the event.
            retValue = isClickable() || isLongClickable();
        }else {
            // The list still receives the event, but the listener's answer replaces the list's
            // return value; the listener gets only the masked action.
            if(pointToPosition((int)ev.getX(), (int)ev.getY()) == INVALID_POSITION){
                retValue = super.onTouchEvent(ev);
                retValue = touchInvalidListener.onTouchInvalidPosition(ev.getActionMasked());
            }else {
                retValue = super.onTouchEvent(ev);
            }

        }

        return retValue;
    }
}
