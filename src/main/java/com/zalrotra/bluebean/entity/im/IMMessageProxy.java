/*
 * Holds one chat message: sender id and profile, channel, send time, message body and id, plus two
 * fields that track its send state on this device. Static factories build local messages for text,
 * one image or a business card. Each factory stamps sentTime and localTimeStamp with the same time
 * and clears isloading. setContent later overwrites such an entry with another message's fields
 * and resets both send-state fields to 0 and false. givePhoto and giveTextMsg read nested values
 * and return null when any link along the way is missing.
 */
package com.zalrotra.bluebean.entity.im;

import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.PhotoProxy;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ProfilePhoto;

import java.util.ArrayList;
import java.util.List;

public class IMMessageProxy {
    String senderId;
    long 	sentTime;
    String channelId;
    Profile senderProfile;
    Message message;
    String id;
    boolean isEssential;
    public IMMessageProxy() {
        super();
    }
    /**
     * obizc is accepted but not stored; localTimeStamp and isloading keep their defaults of 0 and
     * false.
     */
    public IMMessageProxy(boolean isEssential, String id, Message message, Profile senderProfile,
                          String channelId, long sentTime, String senderId, BizCardProxy obizc) {
        super();
        this.isEssential = isEssential;
        this.id = id;
        this.message = message;
        this.senderProfile = senderProfile;
        this.channelId = channelId;
        this.sentTime = sentTime;
        this.senderId = senderId;
    }

    /**
     * id, senderId, channelId and senderProfile stay null; with a positive currentTimeMillis,
     * localTimeStamp becomes nonzero.
     */
    public  static IMMessageProxy newLocalInstance(long currentTimeMillis, String textmsg){
        IMMessageProxy immp=new IMMessageProxy();
        immp.sentTime = currentTimeMillis;

        Message message = new Message();
        message.setTextMsg(textmsg);
        immp.message=message;

        immp.localTimeStamp= currentTimeMillis;
        immp.isloading=false;

        return immp;
    }
    /**
     * The message has no text, only a one-element attachment list whose PhotoProxy has picurl as
     * its origin URL.
     */
    public  static IMMessageProxy newLocalImgInstance(String picurl , long currentTimeMillis ) {
        IMMessageProxy immp = new IMMessageProxy();
        immp.sentTime = currentTimeMillis;
        Message message = new Message();

        List<PhotoProxy> list = new ArrayList<PhotoProxy>();
        PhotoProxy ap = new  PhotoProxy();
        ap.setUrlOrigin(picurl);
        list.add(ap);
        message.setAttachments(list);
        immp.message=message;
        immp.localTimeStamp=  currentTimeMillis ;
        immp.isloading=false;
        return immp;
    }

    /**
     * Returns null when the card has no id, so callers must check the result; a null obizc throws
     * NullPointerException.
     */
    public  static IMMessageProxy newLocalBizInstance(BizCardProxy obizc, long currentTimeMillis) {
        IMMessageProxy immp=new IMMessageProxy();
        immp.sentTime = currentTimeMillis;
        Message message = new Message();
        if(obizc.getId()!=null){
            message.setbIdStr(obizc.getId());
            message.setBizCardProxy(obizc);
            immp.message=message;

            immp.localTimeStamp=currentTimeMillis;
            immp.isloading=false;
        }else{
            immp=null;
        }
        return immp;
    }
    /**
     * Builds a minimal card from the slim contact: its bId becomes the card id, and its avatar,
     * name and job go into a new Profile. Because this delegates to the overload above, a null bId
     * gives a null result.
     */
    public  static IMMessageProxy newLocalBizInstance(ContactSlim contactSlim, long currentTimeMillis) {
        BizCardProxy bizc = new  BizCardProxy();
        bizc.setId(contactSlim.getbId());
        Profile profile=new Profile();
        profile.setPhoto(new ProfilePhoto(null,null,null,  null,  contactSlim.getAvator(),null,null,-1,-1,0,0));   //just a cover avator
        profile.setName(new ProfileName(null,null,null, null, contactSlim.getName()));
        profile.setJob(new ProfileJob( contactSlim.getJob() ));
        bizc.setProfile(profile);

        return newLocalBizInstance(bizc,currentTimeMillis) ;
    }
    /**
     * Named non-generic list type for messages; it adds no members to ArrayList.
     */
    public static class AList extends ArrayList<IMMessageProxy>{

    }

    public boolean isEssential() {
        return isEssential;
    }
    public void setEssential(boolean isEssential) {
        this.isEssential = isEssential;
    }

    /**
     * Copies six fields from another message as the same references and leaves isEssential
     * untouched. It then sets localTimeStamp to 0 and isloading to false. A null argument throws
     * NullPointerException.
     */
    public void setContent(IMMessageProxy imMessageProxy) {
        this.senderId = imMessageProxy.getSenderId();
        this.sentTime = imMessageProxy.getSentTime();
        this.channelId = imMessageProxy.getChannelId();
        this.senderProfile = imMessageProxy.getSenderProfile();
        this.message = imMessageProxy.getMessage();
        this.id = imMessageProxy.getId();

        this.localTimeStamp=0;
        this.isloading=false;
    }
    @Override
    public String toString() {
        return "IMMessageProxy{" +
                "senderId='" + senderId + '\'' +
                ", sentTime=" + sentTime +
                ", channelId='" + channelId + '\'' +
                ", senderProfile=" + senderProfile +
                ", message=" + message +
                ", id='" + id + '\'' +
                ", isEssential=" + isEssential +
                ", localTimeStamp=" + localTimeStamp +
                ", isloading=" + isloading +
                '}';
    }

    //////////////////////////////  applications
    public String givePhoto(){
        // Null when there is no sender profile or photo; otherwise the result of the photo's
        // giveBestUrlForThum.
        String photoUrl = null;
        if( senderProfile!=null && senderProfile.getPhoto()!=null){
            photoUrl = senderProfile.getPhoto().giveBestUrlForThum();
        }
        return  photoUrl;
    }
    public  String giveTextMsg() {
        // Null when there is no message or it has no text.
        String textmsg = null;
        if (message != null && message.getTextMsg() != null) {
            textmsg = message.getTextMsg();
        }
        return textmsg;
    }
    ///////////////////////////////////////////////////////////////
    public long localTimeStamp=0;  //大于零 表示 未发送成功！！ 等于零 表示已发出！
    public boolean isloading=false;  //是否正在发送中？
/////////////////////////////////////////////////////////

    public String getSenderId() {
        return senderId;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    public long getSentTime() {
        return sentTime;
    }
    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
    public String getChannelId() {
        return channelId;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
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



}
