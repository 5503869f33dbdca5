/*
 * Holds one meeting's data as a mutable bean: its times, remark and URLs, ids of linked items,
 * flags for listing and joining, banners, a location, a contact card and a list of timeline items
 * for sub meetings. Nothing is computed here. Each field is read and written through a plain
 * getter and setter, or all are set at once by the full constructor. The two times start at a
 * fixed negative value, while every other field keeps Java's default until it is set. toString
 * joins every field, so nested objects print through their own toString.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class MeetingSlim {

    /**
     * Both times begin at the same negative initializer rather than 0, so a bean built with the
     * no-arg constructor carries that value until setStartTime or setEndTime runs. Code that tests
     * whether a time was set must compare with that value, because 0 is never the default here.
     */
    long startTime = -7000000000000l;
    long endTime = -7000000000000l;
    String remark;
    String regFormUrl;

    /**
     * These three ids are kept only as strings. Nothing in this class looks them up or checks that
     * they refer to anything, and each is null until it is set.
     */
    String contestId;
    String votingId;
    String questionnaireId;

    /**
     * Only the id string is stored. No object for that meeting is held or resolved here.
     */
    String parentMeetingId;
    BizCardProxy contactBizCard;
    /**
     * This is a plain int with no range check. It is 0 after the no-arg constructor, and any value
     * a caller passes is accepted.
     */
    int rank;
    boolean discoverable;
    boolean published;
    /**
     * The list reference is held exactly as given. The constructor, the setter and the getter all
     * pass the same list object, so a change made through one holder is seen by every other
     * holder.
     */
    List<TimelineItemProxy> subMeetings;

    PhotoProxy banner;
    boolean hasExhibitor;
    Location location;
    String password;
    String contextId;
    String meetingName;
    String organizerId;
    String introPageUrl;
    PhotoProxy listingBanner;
    /**
     * Like rank and type, this int has no check on its value and defaults to 0.
     */
    int approvalStatus;
    boolean needApprovalToJoin;

    /**
     * All three ids are Strings, numericId included. Nothing here parses them into numbers, so
     * their format is whatever the caller stores.
     */
    String imChannelId;
    String numericId;
    String meetingId;

    boolean notifyNewMessages;

    int type;

    /**
     * Leaves every field at its default: the two times at the negative initializer, object fields
     * null, ints 0 and booleans false. Fields can then be filled one at a time through the
     * setters.
     */
    public MeetingSlim() {
    }

    /**
     * Sets all 29 fields in declaration order. The arguments are positional, and many share a type
     * (String, boolean, int), so swapping two of them still compiles and silently puts data in the
     * wrong field.
     */
    public MeetingSlim(long startTime, long endTime, String remark, String regFormUrl, String contestId, String votingId, String questionnaireId, String parentMeetingId, BizCardProxy contactBizCard, int rank, boolean discoverable, boolean published, List<TimelineItemProxy> subMeetings, PhotoProxy banner, boolean hasExhibitor, Location location, String password, String contextId, String meetingName, String organizerId, String introPageUrl, PhotoProxy listingBanner, int approvalStatus, boolean needApprovalToJoin, String imChannelId, String numericId, String meetingId, boolean notifyNewMessages, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.remark = remark;
        this.regFormUrl = regFormUrl;
        this.contestId = contestId;
        this.votingId = votingId;
        this.questionnaireId = questionnaireId;
        this.parentMeetingId = parentMeetingId;
        this.contactBizCard = contactBizCard;
        this.rank = rank;
        this.discoverable = discoverable;
        this.published = published;
        this.subMeetings = subMeetings;
        this.banner = banner;
        this.hasExhibitor = hasExhibitor;
        this.location = location;
        this.password = password;
        this.contextId = contextId;
        this.meetingName = meetingName;
        this.organizerId = organizerId;
        this.introPageUrl = introPageUrl;
        this.listingBanner = listingBanner;
        this.approvalStatus = approvalStatus;
        this.needApprovalToJoin = needApprovalToJoin;
        this.imChannelId = imChannelId;
        this.numericId = numericId;
        this.meetingId = meetingId;
        this.notifyNewMessages = notifyNewMessages;
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegFormUrl() {
        return regFormUrl;
    }

    public void setRegFormUrl(String regFormUrl) {
        this.regFormUrl = regFormUrl;
    }

    public String getContestId() {
        return contestId;
    }

    public void setContestId(String contestId) {
        this.contestId = contestId;
    }

    public String getVotingId() {
        return votingId;
    }

    public void setVotingId(String votingId) {
        this.votingId = votingId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getParentMeetingId() {
        return parentMeetingId;
    }

    public void setParentMeetingId(String parentMeetingId) {
        this.parentMeetingId = parentMeetingId;
    }

    public BizCardProxy getContactBizCard() {
        return contactBizCard;
    }

    public void setContactBizCard(BizCardProxy contactBizCard) {
        this.contactBizCard = contactBizCard;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isDiscoverable() {
        return discoverable;
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public List<TimelineItemProxy> getSubMeetings() {
        return subMeetings;
    }

    /**
     * Stores the caller's list itself, with no copy and no null check, so a later getSubMeetings
     * returns that same object.
     */
    public void setSubMeetings(List<TimelineItemProxy> subMeetings) {
        this.subMeetings = subMeetings;
    }

    public PhotoProxy getBanner() {
        return banner;
    }

    public void setBanner(PhotoProxy banner) {
        this.banner = banner;
    }

    /**
     * Named isHasExhibitor so the getter pairs with setHasExhibitor under the is-prefix pattern
     * for boolean bean properties.
     */
    public boolean isHasExhibitor() {
        return hasExhibitor;
    }

    public void setHasExhibitor(boolean hasExhibitor) {
        this.hasExhibitor = hasExhibitor;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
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

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public boolean isNeedApprovalToJoin() {
        return needApprovalToJoin;
    }

    public void setNeedApprovalToJoin(boolean needApprovalToJoin) {
        this.needApprovalToJoin = needApprovalToJoin;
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

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public boolean isNotifyNewMessages() {
        return notifyNewMessages;
    }

    public void setNotifyNewMessages(boolean notifyNewMessages) {
        this.notifyNewMessages = notifyNewMessages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes, so an unset one shows as 'null'. Object fields
        // such as contactBizCard, banner, listingBanner and location print through their own
        // toString, and subMeetings prints through the list's toString. Every field appears in the
        // output.
        return "MeetingSlim{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", remark='" + remark + '\'' +
                ", regFormUrl='" + regFormUrl + '\'' +
                ", contestId='" + contestId + '\'' +
                ", votingId='" + votingId + '\'' +
                ", questionnaireId='" + questionnaireId + '\'' +
                ", parentMeetingId='" + parentMeetingId + '\'' +
                ", contactBizCard=" + contactBizCard +
                ", rank=" + rank +
                ", discoverable=" + discoverable +
                ", published=" + published +
                ", subMeetings=" + subMeetings +
                ", banner=" + banner +
                ", hasExhibitor=" + hasExhibitor +
                ", location=" + location +
                ", password='" + password + '\'' +
                ", contextId='" + contextId + '\'' +
                ", meetingName='" + meetingName + '\'' +
                ", organizerId='" + organizerId + '\'' +
                ", introPageUrl='" + introPageUrl + '\'' +
                ", listingBanner=" + listingBanner +
                ", approvalStatus=" + approvalStatus +
                ", needApprovalToJoin=" + needApprovalToJoin +
                ", imChannelId='" + imChannelId + '\'' +
                ", numericId='" + numericId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", notifyNewMessages=" + notifyNewMessages +
                ", type=" + type +
                '}';
    }
}
