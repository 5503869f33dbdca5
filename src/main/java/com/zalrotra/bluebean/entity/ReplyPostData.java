/*
 * Bundles a whatsup id, a receiver user id and a message into one serializable object with
 * accessors and a toString that lists the fields.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.entity.im.Message;

import java.io.Serializable;

/**
 * Serializing an instance also serializes its Message, so a non-null message must itself be
 * serializable or the write fails.
 */
public class ReplyPostData implements Serializable {
    private String whatsupId;
    private String receiveruId;
    private Message message;

    public ReplyPostData() {
    }

    /**
     * Fields are stored as given with no null checks. The no-argument constructor leaves all three
     * null.
     */
    public ReplyPostData(String whatsupId, String receiveruId, Message message) {
        this.whatsupId = whatsupId;
        this.receiveruId = receiveruId;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ReplyPostData{" +
                "whatsupId='" + whatsupId + '\'' +
                ", receiveruId='" + receiveruId + '\'' +
                ", message=" + message +
                '}';
    }

    public String getWhatsupId() {
        return whatsupId;
    }

    public void setWhatsupId(String whatsupId) {
        this.whatsupId = whatsupId;
    }

    public String getReceiveruId() {
        return receiveruId;
    }

    public void setReceiveruId(String receiveruId) {
        this.receiveruId = receiveruId;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
