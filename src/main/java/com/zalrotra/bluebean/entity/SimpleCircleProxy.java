/*
 * Cut-down copy of a circle holding eight values: seven strings and one PhotoProxy banner. It can
 * be filled field by field, from a long argument list, or by copying the same eight values out of
 * a CircleProxy.
 */
package com.zalrotra.bluebean.entity;

public class SimpleCircleProxy {
    String password;
    String meetingId;
    String organizerId;
    String introPageUrl;
    /**
     * The only field that is not a String; it holds a PhotoProxy.
     */
    PhotoProxy listingBanner;
    String meetingName;
    String imChannelId;
    String numericId;

    public SimpleCircleProxy() {

    }

    /**
     * Takes twelve arguments but keeps only eight. notifyNewMessages, organizerType,
     * approvalStatus and needApprovalToJoin are accepted and then dropped, so no instance ever
     * holds those four values.
     */
    public SimpleCircleProxy(String password, String meetingId, boolean notifyNewMessages, String organizerId, int organizerType, String introPageUrl, PhotoProxy listingBanner, int approvalStatus, String meetingName, boolean needApprovalToJoin, String imChannelId, String numericId) {
        this.password = password;
        this.meetingId = meetingId;
        this.organizerId = organizerId;
        this.introPageUrl = introPageUrl;
        this.listingBanner = listingBanner;
        this.meetingName = meetingName;
        this.imChannelId = imChannelId;
        this.numericId = numericId;

    }

    /**
     * Reads each value through CircleProxy's getters once, at construction time; later changes to
     * c's fields are not reflected here. c must not be null, because its getters are called
     * directly.
     */
    public SimpleCircleProxy(CircleProxy c) {
        // Copies the same eight values that the long constructor keeps, in the same order, so both
        // ways of building give the same set of fields.
        this.password = c.getPassword();
        this.meetingId = c.getMeetingId();
        this.organizerId = c.getOrganizerId();
        this.introPageUrl = c.getIntroPageUrl();
        this.listingBanner = c.getListingBanner();
        this.meetingName = c.getMeetingName();
        this.imChannelId = c.getImChannelId();
        this.numericId = c.getNumericId();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(String organizerId) {
        this.organizerId = organizerId;
    }

    public String getIntroPageUrl() {
        return introPageUrl;
    }

    public void setIntroPageUrl(String introPageUrl) {
        this.introPageUrl = introPageUrl;
    }

    public PhotoProxy getListingBanner() {
        return listingBanner;
    }

    public void setListingBanner(PhotoProxy listingBanner) {
        this.listingBanner = listingBanner;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getImChannelId() {
        return imChannelId;
    }

    public void setImChannelId(String imChannelId) {
        this.imChannelId = imChannelId;
    }

    public String getNumericId() {
        return numericId;
    }

    public void setNumericId(String numericId) {
        this.numericId = numericId;
    }

    @Override
    public String toString() {
        return "CircleProxy [password=" + password + ", meetingId=" + meetingId + ", organizerId=" + organizerId
                + ", introPageUrl=" + introPageUrl + ", listingBanner=" + listingBanner + ", meetingName=" + meetingName
                + ", imChannelId=" + imChannelId + ", numericId=" + numericId + "]";
    }

}
