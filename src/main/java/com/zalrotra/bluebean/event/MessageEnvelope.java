/*
 * Pairs an Android Message with a string id in two public, mutable fields.
 */
package com.zalrotra.bluebean.event;

import android.os.Message;

public class MessageEnvelope {
    
    public Message message;
    public String messageId;
    
    public MessageEnvelope(Message message, String messageId) {
        this.message = message;
        this.messageId = messageId;
    }
}
