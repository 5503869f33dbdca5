/*
 * Records one reply between two users: sender and receiver ids and profiles, an enterprise flag
 * for each side, the message, a type, a send time and the whatsup it belongs to. Identity rests on
 * the reply id alone: equals and hashCode read only id, so two replies with the same id are equal
 * whatever their other fields hold. AList provides a concrete list class for collections of
 * replies.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.entity.im.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyProxy implements Serializable {
    WhatsUpProxy whatsUpProxy;//responding to, or conversation with...
    Message message;
    String type;
    String receiveruId;
    String senderuId;
    String senderbId;
    /**
     * Stays 0 until the full constructor or the setter assigns it.
     */
    long sendTime;
    /**
     * Boxed, so null is a third state besides true and false. Unboxing a null value into a boolean
     * throws NullPointerException. The same applies to receiverIsEnterprise.
     */
    Boolean senderIsEnterprise;/*true->enterprise user, false->individual user*/
    Profile receiverProfile;
    String receiverbId;
    Boolean receiverIsEnterprise;/*true->enterprise user, false->individual user*/
    Profile senderProfile;
    String id;/*the id of the reply itself*/

    /**
     * Sets only the sender profile. Every other reference field stays null and sendTime stays 0.
     */
    public ReplyProxy(Profile profile) {
        this.senderProfile = profile;
    }

    /**
     * Parameters follow the field declaration order. Nothing is checked, so id may be left null
     * here.
     */
    public ReplyProxy(WhatsUpProxy whatsUpProxy, Message message, String type, String receiveruId, String senderuId, String senderbId, long sendTime, Boolean senderIsEnterprise, Profile receiverProfile,
            String receiverbId, Boolean receiverIsEnterprise, Profile senderProfile, String id) {
        this.whatsUpProxy = whatsUpProxy;
        this.message = message;
        this.type = type;
        this.receiveruId = receiveruId;
        this.senderuId = senderuId;
        this.senderbId = senderbId;
        this.sendTime = sendTime;
        this.senderIsEnterprise = senderIsEnterprise;
        this.receiverProfile = receiverProfile;
        this.receiverbId = receiverbId;
        this.receiverIsEnterprise = receiverIsEnterprise;
        this.senderProfile = senderProfile;
        this.id = id;
    }

    public ReplyProxy() {
    }

    @Override
    public String toString() {
        return "ReplyProxy{" +
                "whatsUpProxy=" + whatsUpProxy +
                ", message=" + message +
                ", type='" + type + '\'' +
                ", receiveruId='" + receiveruId + '\'' +
                ", senderuId='" + senderuId + '\'' +
                ", senderbId='" + senderbId + '\'' +
                ", sendTime=" + sendTime +
                ", senderIsEnterprise=" + senderIsEnterprise +
                ", receiverProfile=" + receiverProfile +
                ", receiverbId='" + receiverbId + '\'' +
                ", receiverIsEnterprise=" + receiverIsEnterprise +
                ", senderProfile=" + senderProfile +
                ", id='" + id + '\'' +
                '}';
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public WhatsUpProxy getWhatsUpProxy() {
        return whatsUpProxy;
    }

    public void setWhatsUpProxy(WhatsUpProxy whatsUpProxy) {
        this.whatsUpProxy = whatsUpProxy;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceiveruId() {
        return receiveruId;
    }

    public void setReceiveruId(String receiveruId) {
        this.receiveruId = receiveruId;
    }

    public String getSenderuId() {
        return senderuId;
    }

    public void setSenderuId(String senderuId) {
        this.senderuId = senderuId;
    }

    public String getSenderbId() {
        return senderbId;
    }

    public void setSenderbId(String senderbId) {
        this.senderbId = senderbId;
    }

    public Boolean getSenderIsEnterprise() {
        return senderIsEnterprise;
    }

    public void setSenderIsEnterprise(Boolean senderIsEnterprise) {
        this.senderIsEnterprise = senderIsEnterprise;
    }

    public Profile getReceiverProfile() {
        return receiverProfile;
    }

    public void setReceiverProfile(Profile receiverProfile) {
        this.receiverProfile = receiverProfile;
    }

    public String getReceiverbId() {
        return receiverbId;
    }

    public void setReceiverbId(String receiverbId) {
        this.receiverbId = receiverbId;
    }

    public Boolean getReceiverIsEnterprise() {
        return receiverIsEnterprise;
    }

    public void setReceiverIsEnterprise(Boolean receiverIsEnterprise) {
        this.receiverIsEnterprise = receiverIsEnterprise;
    }

    public Profile getSenderProfile() {
        return senderProfile;
    }

    public void setSenderProfile(Profile senderProfile) {
        this.senderProfile = senderProfile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Compares only the id. The getClass test means a subclass instance never equals a plain
     * ReplyProxy. This object's id must be non-null when equals runs, because it is dereferenced
     * directly. A null id on the other object makes the result false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReplyProxy that = (ReplyProxy) o;

        return id.equals(that.id);

    }

    /**
     * Hashes the same id that equals compares and uses 0 for null, so equal replies get equal hash
     * codes in hash-based collections.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Its superclass declaration names ReplyProxy as the element type, which reflection can read
     * through getGenericSuperclass despite erasure. Otherwise it behaves as a plain ArrayList.
     */
    public static class AList extends ArrayList<ReplyProxy>{}
}
