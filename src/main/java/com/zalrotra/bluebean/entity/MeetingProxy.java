/*
 * Describes a meeting as a document bean: its schedule, access settings, banners, organizer,
 * linked ids, sub-meeting timeline, contact card and location, all exposed through plain getters
 * and setters. The full constructor sets every field and stamps the inherited cbDocType with this
 * class's name. The no-argument constructor leaves every field at its declared default, so
 * approvalStatus starts at -1, and it does not assign cbDocType.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class MeetingProxy extends DocBean{

	public MeetingProxy(){
	}
	/**
	 * Takes 28 values in an order unlike the field declarations below; e.g. remark is second here
	 * but is declared after organizerType. Since many neighbouring parameters are Strings or
	 * booleans, a swapped argument still compiles.
	 */
	public MeetingProxy(long startTime, String remark, String regFormUrl,
			String contestId, String votingId, String questionnaireId,
			String parentMeetingId, String password,
			boolean notifyNewMessages, long endTime, PhotoProxy banner,
			String meetingId, String numericId,
			List<TimelineItemProxy> subMeetings, String organizerId,
			int organizerType, String introPageUrl, PhotoProxy listingBanner,
			int approvalStatus, BizCardProxy contactBizCard, int rank,
			String meetingName, boolean discoverable,
			boolean needApprovalToJoin, boolean published,
			String imChannelId, Location location, boolean hasExhibitor) {
		this.startTime = startTime;
		this.remark = remark;
		this.regFormUrl = regFormUrl;
		this.contestId = contestId;
		this.votingId = votingId;
		this.questionnaireId = questionnaireId;
		this.parentMeetingId = parentMeetingId;
		this.password = password;
		this.notifyNewMessages = notifyNewMessages;
		this.endTime = endTime;
		this.banner = banner;
		this.meetingId = meetingId;
		this.numericId = numericId;
		this.subMeetings = subMeetings;
		this.organizerId = organizerId;
		this.organizerType = organizerType;
		this.introPageUrl = introPageUrl;
		this.listingBanner = listingBanner;
		this.approvalStatus = approvalStatus;
		this.contactBizCard = contactBizCard;
		this.rank = rank;
		this.meetingName = meetingName;
		this.discoverable = discoverable;
		this.needApprovalToJoin = needApprovalToJoin;
		this.published = published;
		this.imChannelId = imChannelId;
		this.location = location;
		this.hasExhibitor = hasExhibitor;
		// Stores the fully qualified name "com.zalrotra.bluebean.entity.MeetingProxy". Renaming or
		// moving the class changes this stored value.
		this.cbDocType = MeetingProxy.class.getName();
	}
//    会议定义--------------------------------------------------------------------------------------------------------
    long startTime;
    /**
     * Fields are package-private, so other classes in this package can read or write them directly
     * without going through the setters.
     */
    String password;
    boolean notifyNewMessages;
    /**
     * endTime is a long like startTime and is stored as given; nothing here checks it against
     * startTime.
     */
    long endTime;
    /**
     * banner and listingBanner are independent PhotoProxy references, each set on its own, and
     * either may be null.
     */
    PhotoProxy banner;
    String meetingId;
    String votingId;
    String numericId;
    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * object; it may also be null.
     */
    List<TimelineItemProxy> subMeetings;
    String organizerId;
    int organizerType;
    String remark;
    String introPageUrl;
    String regFormUrl;
    PhotoProxy listingBanner;
    /**
     * -1 is the value until approvalStatus is set; the full constructor replaces it with its
     * argument.
     */
    int approvalStatus = -1;
    String contestId;
    String questionnaireId;
    String parentMeetingId;
    BizCardProxy contactBizCard;
    int rank;
    String meetingName;
    boolean discoverable;
    boolean needApprovalToJoin;
    boolean published;
    String imChannelId;
    Location location;
	boolean hasExhibitor;
    
	/**
	 * String fields are wrapped in single quotes while other values print bare. Nested objects
	 * such as banner, contactBizCard and location print through their own toString.
	 */
	@Override
	public String toString() {
		return "MeetingProxy{" +
				"startTime=" + startTime +
				", password='" + password + '\'' +
				", notifyNewMessages=" + notifyNewMessages +
				", endTime=" + endTime +
				", banner=" + banner +
				", meetingId='" + meetingId + '\'' +
				", votingId='" + votingId + '\'' +
				", numericId='" + numericId + '\'' +
				", subMeetings=" + subMeetings +
				", organizerId='" + organizerId + '\'' +
				", organizerType=" + organizerType +
				", remark='" + remark + '\'' +
				", introPageUrl='" + introPageUrl + '\'' +
				", regFormUrl='" + regFormUrl + '\'' +
				", listingBanner=" + listingBanner +
				", approvalStatus=" + approvalStatus +
				", contestId='" + contestId + '\'' +
				", questionnaireId='" + questionnaireId + '\'' +
				", parentMeetingId='" + parentMeetingId + '\'' +
				", contactBizCard=" + contactBizCard +
				", rank=" + rank +
				", meetingName='" + meetingName + '\'' +
				", discoverable=" + discoverable +
				", needApprovalToJoin=" + needApprovalToJoin +
				", published=" + published +
				", imChannelId='" + imChannelId + '\'' +
				", location=" + location +
				'}';
	}

	/**
	 * The getter is named isHasExhibitor because the bean rule puts "is" in front of the boolean
	 * property name hasExhibitor.
	 */
	public boolean isHasExhibitor() {
		return hasExhibitor;
	}

	public void setHasExhibitor(boolean hasExhibitor) {
		this.hasExhibitor = hasExhibitor;
	}

	/**
	 * Getters and setters from here on read or write one field each with no checks, so null,
	 * negative or out-of-order values pass through unchanged.
	 */
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isNotifyNewMessages() {
		return notifyNewMessages;
	}
	public void setNotifyNewMessages(boolean notifyNewMessages) {
		this.notifyNewMessages = notifyNewMessages;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public PhotoProxy getBanner() {
		return banner;
	}
	public void setBanner(PhotoProxy banner) {
		this.banner = banner;
	}
	public String getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}
	public String getVotingId() {
		return votingId;
	}
	public void setVotingId(String votingId) {
		this.votingId = votingId;
	}
	public String getNumericId() {
		return numericId;
	}
	public void setNumericId(String numericId) {
		this.numericId = numericId;
	}
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this meeting's
	 * sub-meetings.
	 */
	public List<TimelineItemProxy> getSubMeetings() {
		return subMeetings;
	}
	public void setSubMeetings(List<TimelineItemProxy> subMeetings) {
		this.subMeetings = subMeetings;
	}
	public String getOrganizerId() {
		return organizerId;
	}
	public void setOrganizerId(String organizerId) {
		this.organizerId = organizerId;
	}
	public int getOrganizerType() {
		return organizerType;
	}
	public void setOrganizerType(int organizerType) {
		this.organizerType = organizerType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIntroPageUrl() {
		return introPageUrl;
	}
	public void setIntroPageUrl(String introPageUrl) {
		this.introPageUrl = introPageUrl;
	}
	public String getRegFormUrl() {
		return regFormUrl;
	}
	public void setRegFormUrl(String regFormUrl) {
		this.regFormUrl = regFormUrl;
	}
	public PhotoProxy getListingBanner() {
		return listingBanner;
	}
	public void setListingBanner(PhotoProxy listingBanner) {
		this.listingBanner = listingBanner;
	}
	/**
	 * Returns -1 for a meeting built with the no-argument constructor until setApprovalStatus is
	 * called.
	 */
	public int getApprovalStatus() {
		return approvalStatus;
	}
	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public String getContestId() {
		return contestId;
	}
	public void setContestId(String contestId) {
		this.contestId = contestId;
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
	/**
	 * Returns the stored card reference, which the full constructor takes as given and which may
	 * be null.
	 */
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
	public String getMeetingName() {
		return meetingName;
	}
	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}
	/**
	 * Boolean getters use the is prefix, which bean-based libraries rely on to find the properties
	 * discoverable, needApprovalToJoin and published.
	 */
	public boolean isDiscoverable() {
		return discoverable;
	}
	public void setDiscoverable(boolean discoverable) {
		this.discoverable = discoverable;
	}
	public boolean isNeedApprovalToJoin() {
		return needApprovalToJoin;
	}
	public void setNeedApprovalToJoin(boolean needApprovalToJoin) {
		this.needApprovalToJoin = needApprovalToJoin;
	}
	public boolean isPublished() {
		return published;
	}
	public void setPublished(boolean published) {
		this.published = published;
	}
	public String getImChannelId() {
		return imChannelId;
	}
	public void setImChannelId(String imChannelId) {
		this.imChannelId = imChannelId;
	}
	/**
	 * location is returned by reference, like the other object fields.
	 */
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
}
