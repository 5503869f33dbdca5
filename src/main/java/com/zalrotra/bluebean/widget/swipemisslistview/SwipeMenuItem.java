/*
 * Holds one menu button's look, filled through the public setters and read through the
 * package-private getters when MenuRow builds the button. Unset values stay null or zero, and a
 * title size of zero or less keeps the button's default text size.
 */
package com.zalrotra.bluebean.widget.swipemisslistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in pixels, and a title with its size (sp) and
 * colour.
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * Width in pixels. MenuRow adds these widths up to get the menu width, which is also the
     * farthest a row can be dragged.
     */
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
