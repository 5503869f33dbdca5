package com.zalrotra.bluebean.widget.swipemisslistview;

/**
 * Fills in the swipe menu of a SwipeMenuListView row.
 */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
