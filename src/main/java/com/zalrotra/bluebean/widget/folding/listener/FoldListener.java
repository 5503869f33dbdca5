/*
 * Callbacks a fold animation calls when it starts and when it ends.
 */
package com.zalrotra.bluebean.widget.folding.listener;

/**
 * 折叠动画的监听器
 */
public interface FoldListener {
    void onStartFold();
    void onEndFold();
}
