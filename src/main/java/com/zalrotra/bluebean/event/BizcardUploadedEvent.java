/*
 * Object carrying one public needUpdate flag, set from the constructor argument and printed by
 * toString.
 */
package com.zalrotra.bluebean.event;

public class BizcardUploadedEvent {

    public boolean needUpdate = false;

    public BizcardUploadedEvent(boolean importance) {
        this.needUpdate = importance;
    }

    @Override
    public String toString() {
        return "EvBizcardUploaded{" +
                       "needUpdate=" + needUpdate +
                       '}';
    }
}
