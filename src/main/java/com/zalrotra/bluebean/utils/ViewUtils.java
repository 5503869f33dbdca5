package com.zalrotra.bluebean.utils;

import android.view.View;
import android.widget.AbsListView;

/** View lookups in lists. */
public class ViewUtils {

    /** The view viewId inside the row showing position, or null when that row is not on screen. */
    public static View getViewByPosition(int position, AbsListView list, int viewId) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? null : row.findViewById(viewId);
    }
}
