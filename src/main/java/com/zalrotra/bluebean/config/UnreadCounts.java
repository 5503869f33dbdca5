package com.zalrotra.bluebean.config;

/**
 * Unread counts shown on the main screen: notifications by type, the notification boxes and the
 * replies to my posts.
 */
public class UnreadCounts {
    public static int messageUnreadNum = 0;
    public static int systemUnreadNum = 0;
    public static int activityUnreadNum = 0;
    public static int friendUnreadNum = 0;
    public static int messBoxCount = 0;
    public static int messCandaCount = 0;
    public static int unreadReplyCount = 0;
}
