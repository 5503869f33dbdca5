/*
 * Holds the bucket name used for the most recent media.
 */
package com.zalrotra.bluebean.utils.mediachooser;

public class MediaConstants {
    // 最近的媒体所在的Bucket名称
    public static String latestBucketName = "Latest";
}
