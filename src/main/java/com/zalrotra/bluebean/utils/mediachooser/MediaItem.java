/*
 * Holds one media file path with its selection flag and a cached duration label that starts empty.
 */
package com.zalrotra.bluebean.utils.mediachooser;

public class MediaItem {
    public String path = null;// 文件目录
    public boolean selected = false;// 是否选中
    public String durationText = "";// 视频时长

    public MediaItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }


}
