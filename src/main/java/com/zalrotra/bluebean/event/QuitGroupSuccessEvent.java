package com.zalrotra.bluebean.event;

/**
 * Carries no data; tells subscribers that the user left a group conversation.
 */
public class QuitGroupSuccessEvent {

    public QuitGroupSuccessEvent() {
    }
}
