/*
 * Holds one feed post: its sender, sent time, reply and praise counters with the lists behind
 * them, and an optional Message whose text, video and attachments the give* helpers expose. The
 * praise methods form an optimistic toggle. temporaryUpdatePraiseState flips isPraised and the
 * count at once and may insert a placeholder entry for the current user. updatePraiseState then
 * applies the server's answer, or rollbackPraiseState undoes the flip. All three share
 * praiseProxys and praiseCount, and they match the current user by trimmed uid from
 * AppGlobals.currentUser. Equality and hashing use only id.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.config.AppGlobals;
import com.zalrotra.bluebean.entity.im.Message;
import com.zalrotra.bluebean.entity.im.VideoProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WhatsUpProxy implements Serializable{
    public static final int PER = 1;
    public static final int COM = 0;
    long sentTime;
    String senderId;
    int replyCount;
    int praiseCount;
    String bIdStr;
    List<ReplyProxy> praiseProxys;
    List<ReplyProxy> replyProxys;
    String cIdStr;
    Profile senderProfile;
    Message message;
    boolean isPraised;
    String id;
    /**
     * Stays at -1 when the no-arg constructor is used, a value equal to neither PER nor COM.
     */
    int type = -1;
    public WhatsUpProxy(){

    }
    /**
     * Both lists are stored by reference, so the praise methods later modify the caller's list.
     */
    public WhatsUpProxy(long sentTime, String senderId, int replyCount, int praiseCount, String bIdStr, List<ReplyProxy> praiseProxys, List<ReplyProxy> replyProxys, String cIdStr, Profile senderProfile, Message message, boolean isPraised, String id, int type) {
        this.sentTime = sentTime;
        this.senderId = senderId;
        this.replyCount = replyCount;
        this.praiseCount = praiseCount;
        this.bIdStr = bIdStr;
        this.praiseProxys = praiseProxys;
        this.replyProxys = replyProxys;
        this.cIdStr = cIdStr;
        this.senderProfile = senderProfile;
        this.message = message;
        this.isPraised = isPraised;
        this.id = id;
        this.type = type;
    }
    public boolean isIsPraised(){
        return isPraised;
    }
    public void setisIsPraised(boolean isPraised){
        this.isPraised=isPraised;
    }
    public static class AList extends ArrayList<WhatsUpProxy> {
    }

    @Override
    public String toString() {
        return "WhatsUpProxy{" +
                "sentTime=" + sentTime +
                ", senderId='" + senderId + '\'' +
                ", replyCount=" + replyCount +
                ", praiseCount=" + praiseCount +
                ", bIdStr='" + bIdStr + '\'' +
                ", praiseProxys=" + praiseProxys +
                ", replyProxys=" + replyProxys +
                ", cIdStr='" + cIdStr + '\'' +
                ", senderProfile=" + senderProfile +
                ", message=" + message +
                ", isPraised=" + isPraised +
                ", id='" + id + '\'' +
                ", type=" + type +
                '}';
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    public void increaseReplyCount(){
        this.replyCount++;
    }

    /**
     * Clamps at zero, so a decrement on 0 leaves 0 rather than -1.
     */
    public void decreaseReplyCount(){
        this.replyCount--;
        if(this.replyCount<0){
            this.replyCount=0;
        }
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getbIdStr() {
        return bIdStr;
    }

    public void setbIdStr(String bIdStr) {
        this.bIdStr = bIdStr;
    }

    /**
     * Returns the live list, the same one the praise methods add to and remove from.
     */
    public List<ReplyProxy> getPraiseProxys() {
        return praiseProxys;
    }

    public void setPraiseProxys(List<ReplyProxy> praiseProxys) {
        this.praiseProxys = praiseProxys;
    }

    public List<ReplyProxy> getReplyProxys() {
        return replyProxys;
    }

    public void setReplyProxys(List<ReplyProxy> replyProxys) {
        this.replyProxys = replyProxys;
    }

    public String getcIdStr() {
        return cIdStr;
    }

    public void setcIdStr(String cIdStr) {
        this.cIdStr = cIdStr;
    }

    public Profile getSenderProfile() {
        return senderProfile;
    }

    public void setSenderProfile(Profile senderProfile) {
        this.senderProfile = senderProfile;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Builds a new list on each call that keeps only attachments with a non-empty origin URL. It
     * is empty, never null, when there is no message or no attachments.
     */
    public List<PhotoProxy> giveAttachments(){
        List<PhotoProxy> list = new ArrayList<>();
        if(message!=null
                &&message.getAttachments()!=null){
            for(PhotoProxy ap:message.getAttachments()){
                if(ap.getUrlOrigin()!=null
                        &&!ap.getUrlOrigin().isEmpty()) {
                    list.add(ap);
                }
            }
        }
        return list;
    }

    public String giveTextMsg(){
        if(message!=null
                &&message.getTextMsg()!=null){
            return message.getTextMsg();
        }
        return null;
    }

    public VideoProxy giveVideo(){
        if(message!=null
                &&message.getVideo()!=null){
            return message.getVideo();
        }
        return null;
    }

    /**
     * Toggles the current user's praise before the server replies. Un-praising clears the flag and
     * lowers the count, clamped at 0, but leaves praiseProxys untouched. Praising raises the count
     * and sets the flag, and adds a placeholder entry only when the count was under 5 and no entry
     * already has the current user's uid. Example: count 3, not praised, no own entry, so a
     * placeholder is appended and the count becomes 4. At count 5 the count becomes 6 and no entry
     * is added.
     */
    public void temporaryUpdatePraiseState(){
        boolean oldState=isIsPraised();
        int tPraiseCount = getPraiseCount();
        if(oldState){
            //废除
            setisIsPraised(false);
            tPraiseCount--;
            if(tPraiseCount<=0){
                tPraiseCount=0;
            }
        }else{
            if(tPraiseCount<5){
                boolean share = false;
                for(int i=0;i<praiseProxys.size();i++){
                    ReplyProxy reply = praiseProxys.get(i);
                    if(reply.getSenderuId()!=null&&reply.getSenderuId().trim().equals(AppGlobals.currentUser.getUid().trim())){
                        share = true;
                    }
                }
                if(!share){
                    ReplyProxy reply = new ReplyProxy();
                    reply.setSenderuId(AppGlobals.currentUser.getUid());
                    reply.setSendTime(System.currentTimeMillis());
                    Profile profile = new Profile();
                    ProfileName profileName = new ProfileName();
                    // The placeholder carries only uid, time and a display name until
                    // updatePraiseState removes it.
                    profileName.setDefaultDisplayName("我");
                    profile.setName(profileName);
                    reply.setSenderProfile(profile);
                    praiseProxys.add(reply);
                }
            }
            tPraiseCount++;
            setisIsPraised(true);
        }
        setPraiseCount(tPraiseCount);
    }
    /**
     * Drops every entry whose trimmed sender uid equals the current user's, placeholders and
     * confirmed entries alike. Removing through the iterator keeps the loop free of
     * ConcurrentModificationException.
     */
    private void removeTempPraiseProxy(){
        int size = praiseProxys.size();
        Iterator<ReplyProxy> lt = praiseProxys.iterator();
        while(lt.hasNext()){
            ReplyProxy rp = lt.next();
            String uId = rp.getSenderuId();
            if(uId!=null&&uId.trim().equals(AppGlobals.currentUser.getUid().trim())){
                lt.remove();
            }
        }
    }
    /**
     * Applies the server result after a toggle. The current user's entries are removed first, so a
     * non-null rp takes the placeholder's place, appended only while praiseCount is at most 5. A
     * null rp clears the flag and lifts a negative count to 0, without otherwise changing
     * praiseCount.
     */
    public void updatePraiseState(ReplyProxy rp){
        removeTempPraiseProxy();
        if(rp!=null){
            if(praiseCount<=5){
                praiseProxys.add(rp);
            }
        }else{
            if(praiseCount<0){
                praiseCount=0;
            }
            isPraised = false;
        }
    }

    /**
     * Reverses temporaryUpdatePraiseState. Undoing a praise also removes the user's entries, while
     * undoing an un-praise restores only the flag and count and re-adds no entry.
     */
    public void rollbackPraiseState(){
        if(isPraised) {
            setisIsPraised(false);
            praiseCount--;
            removeTempPraiseProxy();
        }else{
            setisIsPraised(true);
            praiseCount++;
        }
    }

    /**
     * Instances with equal ids are equal whatever their counts or message. id must be set before
     * comparing or hashing, because it is dereferenced directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WhatsUpProxy that = (WhatsUpProxy) o;

        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
