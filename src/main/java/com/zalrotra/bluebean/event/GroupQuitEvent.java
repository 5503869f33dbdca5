package com.zalrotra.bluebean.event;

/**
 * Carries no data; posted by ImAddActivity when the user leaves a group conversation.
 */
public class GroupQuitEvent {

    public GroupQuitEvent() {
    }
}
