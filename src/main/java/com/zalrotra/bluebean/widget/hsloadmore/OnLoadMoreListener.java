/*
 * Called by the load-more views when the next page should load.
 */
package com.zalrotra.bluebean.widget.hsloadmore;

public interface OnLoadMoreListener {

    void onLoad();

}
