package com.zalrotra.bluebean.event;

/**
 * Carries no data; posted by ImAddActivity when a conversation's members changed.
 */
public class GroupMembersChangedEvent {

    public GroupMembersChangedEvent() {
    }
}
