/*
 * Empty marker class; an instance holds no data beyond its type.
 */
package com.zalrotra.bluebean.event;

public class LikeButtonEvent {

    public LikeButtonEvent() {
    }
}
