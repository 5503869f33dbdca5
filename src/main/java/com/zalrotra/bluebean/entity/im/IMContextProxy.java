/*
 * Serializable summary of one chat context: its type, unread count, latest message text and time,
 * channel id, display name, thumbnail URL and org id. The static isOrger checks whether that org
 * id equals the current user's uid as returned by AppGlobals.
 */
package com.zalrotra.bluebean.entity.im;

import android.content.Context;

import com.zalrotra.bluebean.config.AppGlobals;

import java.io.Serializable;

public class IMContextProxy implements Serializable {
    /**
     * Returns false for a null context, and otherwise false unless orgId equals the current uid. A
     * null orgId throws NullPointerException on equals; that exception, or any failure getting the
     * user proxy, is caught and printed, and the method returns false.
     */
    public static boolean isOrger(IMContextProxy imContextProxy,Context context) {
        if (imContextProxy==null){
            return false;
        }
        boolean isOrg=false;
        try{
            isOrg =  imContextProxy.getOrgId().equals(AppGlobals.getUSERPROXY(context).getUid());
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOrg;
    }

    public IMContextProxy() {
        super();
    }

    /**
     * orgId is not among the arguments and stays null, so isOrger returns false for such an
     * instance until setOrgId is called.
     */
    public IMContextProxy(int contextType, int unreadCount, String latestTextMsg, long latestMsgTime,
                          String chnlId, String name, String urlThumbnail) {
        super();
        this.contextType = contextType;
        this.unreadCount = unreadCount;
        this.latestTextMsg = latestTextMsg;
        this.latestMsgTime = latestMsgTime;
        this.chnlId = chnlId;
        this.name = name;
        this.urlThumbnail = urlThumbnail;
    }

    @Override
    public String toString() {
        // Leaves orgId out of the printed text.
        return "IMContextProxy{" +
                "contextType=" + contextType +
                ", unreadCount=" + unreadCount +
                ", latestTextMsg='" + latestTextMsg + '\'' +
                ", latestMsgTime=" + latestMsgTime +
                ", chnlId='" + chnlId + '\'' +
                ", urlThumbnail='" + urlThumbnail + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getContextType() {
        return contextType;
    }
    public void setContextType(int contextType) {
        this.contextType = contextType;
    }
    public int getUnreadCount() {
        return unreadCount;
    }
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
    public String getLatestTextMsg() {
        return latestTextMsg;
    }
    public void setLatestTextMsg(String latestTextMsg) {
        this.latestTextMsg = latestTextMsg;
    }
    public long getLatestMsgTime() {
        return latestMsgTime;
    }
    public void setLatestMsgTime(long latestMsgTime) {
        this.latestMsgTime = latestMsgTime;
    }
    public String getChnlId() {
        return chnlId;
    }
    public void setChnlId(String chnlId) {
        this.chnlId = chnlId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrlThumbnail() {
        return urlThumbnail;
    }
    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }
    /**
     * Fields are package-private, so classes in this package can use them without the accessors.
     */
    String orgId;
    int	contextType;
    int	unreadCount;
    String latestTextMsg;
    long	latestMsgTime;
    String chnlId;
    String urlThumbnail;
    String name;
}
