package com.zalrotra.bluebean.widget.swipemisslistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
