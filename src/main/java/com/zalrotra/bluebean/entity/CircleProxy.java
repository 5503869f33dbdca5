/*
 * Holds the settings of a circle or meeting: context id, start time, member count, password,
 * meeting id and name, organizer, intro page URL, banner photo, approval settings and an IM
 * channel id. It is a plain holder with a getter and setter for every field; nothing here checks
 * the values or links them to one another.
 */
package com.zalrotra.bluebean.entity;

public class CircleProxy {
	
	/**
	 * contextId, startTime and numOfMembers are not parameters of the long constructor, so they
	 * stay null or 0 until their setters are called.
	 */
	String contextId;
	long startTime;
	int numOfMembers;
	String password;
	String meetingId;
	boolean notifyNewMessages;
	String organizerId;
	/**
	 * organizerType and approvalStatus are plain ints whose values are not interpreted anywhere in
	 * this class.
	 */
	int organizerType;
	String introPageUrl;
	/**
	 * Holds the PhotoProxy reference as given; the getter returns that same object, so changes
	 * made through it affect this circle.
	 */
	PhotoProxy listingBanner;
	
	int approvalStatus;
	
	String meetingName;
	boolean needApprovalToJoin;
	String imChannelId;
	/**
	 * numericId is a String despite its name and is stored without any parsing.
	 */
	String numericId;
	
	
	
	public String getContextId() {
		return contextId;
	}



	public void setContextId(String contextId) {
		this.contextId = contextId;
	}



	public long getStartTime() {
		return startTime;
	}



	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}



	public int getNumOfMembers() {
		return numOfMembers;
	}



	public void setNumOfMembers(int numOfMembers) {
		this.numOfMembers = numOfMembers;
	}



	public CircleProxy() {
		super();
	}



	/**
	 * Fills twelve fields in parameter order; no argument is checked, so null strings and a null
	 * banner are kept exactly as passed.
	 */
	public CircleProxy( String password,
			String meetingId, boolean notifyNewMessages, String organizerId,
			int organizerType, String introPageUrl, PhotoProxy listingBanner,
			int approvalStatus, String meetingName, boolean needApprovalToJoin,
			String imChannelId, String numericId) {
		super();
		
		this.password = password;
		this.meetingId = meetingId;
		this.notifyNewMessages = notifyNewMessages;
		this.organizerId = organizerId;
		this.organizerType = organizerType;
		this.introPageUrl = introPageUrl;
		this.listingBanner = listingBanner;
		this.approvalStatus = approvalStatus;
		this.meetingName = meetingName;
		this.needApprovalToJoin = needApprovalToJoin;
		this.imChannelId = imChannelId;
		this.numericId = numericId;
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



	public boolean isNotifyNewMessages() {
		return notifyNewMessages;
	}



	public void setNotifyNewMessages(boolean notifyNewMessages) {
		this.notifyNewMessages = notifyNewMessages;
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



	public String getMeetingName() {
		return meetingName;
	}



	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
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



	@Override
	public String toString() {
		// Prints the twelve constructor fields, password included, and leaves out contextId,
		// startTime and numOfMembers, so those three never appear in this text.
		return "CircleProxy [password=" + password + ", meetingId="
				+ meetingId + ", notifyNewMessages=" + notifyNewMessages
				+ ", organizerId=" + organizerId + ", organizerType="
				+ organizerType + ", introPageUrl=" + introPageUrl
				+ ", listingBanner=" + listingBanner + ", approvalStatus="
				+ approvalStatus + ", meetingName=" + meetingName
				+ ", needApprovalToJoin=" + needApprovalToJoin
				+ ", imChannelId=" + imChannelId + ", numericId=" + numericId
				+ "]";
	}




	
	
	
}
