package com.zalrotra.bluebean.event;

/**
 * Carries no data; a refresh signal posted by SuperRichcardActivity (contact status or unread
 * counts changed).
 */
public class EmptyEvent {

    public EmptyEvent() {
    }
}
