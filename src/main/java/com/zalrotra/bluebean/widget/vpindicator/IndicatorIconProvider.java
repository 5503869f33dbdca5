package com.zalrotra.bluebean.widget.vpindicator;

/**
 * Implemented by a pager adapter shown with an IconPageIndicator: the icon of each page.
 */
public interface IndicatorIconProvider {
    int getIconResId(int index);
}
