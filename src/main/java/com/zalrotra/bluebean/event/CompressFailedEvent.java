package com.zalrotra.bluebean.event;

/**
 * Posted when compressing a recorded video fails.
 */
public class CompressFailedEvent {

    public CompressFailedEvent() {
    }
}
