/*
 * Empty marker class without fields; its type is its only content.
 */
package com.zalrotra.bluebean.event;

public class SliderMenuEvent {

    public SliderMenuEvent() {
    }
}
