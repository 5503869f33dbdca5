package com.zalrotra.bluebean.event;

/**
 * Carries no data; posted by FieldFragment after it loads a page of posts.
 */
public class PostsLoadedEvent {

    public PostsLoadedEvent() {
    }
}
