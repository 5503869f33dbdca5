package com.zalrotra.bluebean.widget.showcase;

import android.graphics.Point;
import android.view.View;

/**
 * A view for ShowcaseView to highlight: its centre, in window coordinates.
 */
public class HighlightTarget {

    private final View view;

    public HighlightTarget(View view) {
        this.view = view;
    }

    Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
