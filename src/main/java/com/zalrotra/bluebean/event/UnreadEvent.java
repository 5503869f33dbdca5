package com.zalrotra.bluebean.event;

/**
 * Carries no data; tells subscribers to refresh the unread message counts.
 */
public class UnreadEvent {

    public UnreadEvent() {
    }
}
