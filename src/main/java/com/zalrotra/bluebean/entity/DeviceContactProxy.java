/*
 * Serializable record of one device-side contact: ids, nickname, status numbers, flags, groups,
 * owner, timestamp, profile, and lists of mobile numbers, phone numbers, emails, addresses and
 * third-party accounts. An instance is either built empty and filled with setters, or filled at
 * once by the long constructor. makeNormal then converts one into an NContactProxy and carries
 * over a subset of the fields. Getters and setters read and write the fields directly, with no
 * copying or checks.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.io.Serializable;
import java.util.List;

public class DeviceContactProxy implements Serializable {
	public static final int DEVICECONTACTOR = 15;
	/**
	 * Public and starting false; neither constructor sets it, it has no accessor, and toString
	 * leaves it out.
	 */
	public boolean localsetted=false;
	/**
	 * Starts true, so the no-argument constructor yields true; the full constructor takes it as
	 * its last argument.
	 */
	boolean canInvit=true;
	String deviceId;
	int status;
	String nativeRecordId;
	String userId;
	String nickName;
	int connectionStatus;
	String contactId;
	String uId;
	String channelId;
	String refBizCardId;
	boolean isUser;
	boolean isEnterprise;
	List<String> groups;

	String ownerId;

	AutoTimeStamp timeStamp;
	Profile profile;

	List<MobileNumber> mobileNumbers;
	List<TelephoneNumber> phoneNumbers;
	List<Email> emails;
	List<Address> addresses;
	List<ThirdPartyAccount> thirdPartyAccounts;

	String id;
	
	

	public DeviceContactProxy() {
		super();
	}

	/**
	 * Assigns every field except localsetted from the arguments as given. The argument order
	 * differs from the field order: id comes second to last and canInvit last, and the uid
	 * argument fills the field uId.
	 */
	public DeviceContactProxy(String deviceId, int status, String nativeRecordId, String userId, String nickName,
			int connectionStatus, String contactId, String uid, String channelId, String refBizCardId, boolean isUser,
			boolean isEnterprise, List<String> groups, String ownerId, AutoTimeStamp timeStamp, Profile profile,
			List<MobileNumber> mobileNumbers, List<TelephoneNumber> phoneNumbers, List<Email> emails,
			List<Address> addresses, List<ThirdPartyAccount> thirdPartyAccounts, String id,boolean canInvit) {

		this.deviceId = deviceId;
		this.status = status;
		this.nativeRecordId = nativeRecordId;
		this.userId = userId;
		this.nickName = nickName;
		this.connectionStatus = connectionStatus;
		this.contactId = contactId;
		this.uId = uid;
		this.channelId = channelId;
		this.refBizCardId = refBizCardId;
		this.isUser = isUser;
		this.isEnterprise = isEnterprise;
		this.groups = groups;
		this.ownerId = ownerId;
		this.timeStamp = timeStamp;
		this.profile = profile;
		this.mobileNumbers = mobileNumbers;
		this.phoneNumbers = phoneNumbers;
		this.emails = emails;
		this.addresses = addresses;
		this.thirdPartyAccounts = thirdPartyAccounts;
		this.id = id;
		this.canInvit = canInvit;
	}
	
	/**
	 * Returns null for a null input. Otherwise it builds an NContactProxy from the getters,
	 * passing the literal "DeviceContactProxy" as the seventh argument and userId last, after id.
	 * deviceId, connectionStatus, uId, isEnterprise, canInvit and localsetted are not passed, so
	 * those fields never reach the result.
	 */
	public static NContactProxy makeNormal(DeviceContactProxy dcp){ 
		return dcp == null ? null
				: new NContactProxy(dcp.getNickName(), dcp.getContactId(), dcp.getChannelId(), dcp.getRefBizCardId(),
						dcp.isIsUser(), dcp.getStatus(), "DeviceContactProxy", dcp.getNativeRecordId(),
						dcp.getOwnerId(), dcp.getGroups(), dcp.getTimeStamp(), dcp.getProfile(),
						dcp.getMobileNumbers(), dcp.getPhoneNumbers(), dcp.getEmails(), dcp.getAddresses(),
						dcp.getThirdPartyAccounts(), dcp.getId(), dcp.getUserId());
	}
	public boolean isCanInvit() {
		return canInvit;
	}
	public void setCanInvit(boolean canInvit) {
		this.canInvit = canInvit;
	}
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNativeRecordId() {
		return nativeRecordId;
	}

	public void setNativeRecordId(String nativeRecordId) {
		this.nativeRecordId = nativeRecordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * connectionStatus and uId have setters but no getters here; toString is the only place in
	 * this class that reads them.
	 */
	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * The setter name uses a lowercase u (setuId) for the field uId, and its parameter is named
	 * string.
	 */
	public void setuId(String string) {
		this.uId = string;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getRefBizCardId() {
		return refBizCardId;
	}

	public void setRefBizCardId(String refBizCardId) {
		this.refBizCardId = refBizCardId;
	}

	public boolean isIsUser() {
		return isUser;
	}

	public void setIsUser(boolean isUser) {
		this.isUser = isUser;
	}

	public boolean isIsEnterprise() {
		return isEnterprise;
	}

	public void setIsEnterprise(boolean isEnterprise) {
		this.isEnterprise = isEnterprise;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public AutoTimeStamp getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(AutoTimeStamp timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public List<MobileNumber> getMobileNumbers() {
		return mobileNumbers;
	}

	public void setMobileNumbers(List<MobileNumber> mobileNumbers) {
		this.mobileNumbers = mobileNumbers;
	}

	public List<TelephoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<TelephoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public List<ThirdPartyAccount> getThirdPartyAccounts() {
		return thirdPartyAccounts;
	}

	public void setThirdPartyAccounts(List<ThirdPartyAccount> thirdPartyAccounts) {
		this.thirdPartyAccounts = thirdPartyAccounts;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// Prints every field except canInvit and localsetted. String fields are wrapped in single
		// quotes, and lists and nested objects use their own toString.
		return "DeviceContactProxy{" +
				"deviceId='" + deviceId + '\'' +
				", status=" + status +
				", nativeRecordId='" + nativeRecordId + '\'' +
				", userId='" + userId + '\'' +
				", nickName='" + nickName + '\'' +
				", connectionStatus=" + connectionStatus +
				", contactId='" + contactId + '\'' +
				", uId='" + uId + '\'' +
				", channelId='" + channelId + '\'' +
				", refBizCardId='" + refBizCardId + '\'' +
				", isUser=" + isUser +
				", isEnterprise=" + isEnterprise +
				", groups=" + groups +
				", ownerId='" + ownerId + '\'' +
				", timeStamp=" + timeStamp +
				", profile=" + profile +
				", mobileNumbers=" + mobileNumbers +
				", phoneNumbers=" + phoneNumbers +
				", emails=" + emails +
				", addresses=" + addresses +
				", thirdPartyAccounts=" + thirdPartyAccounts +
				", id='" + id + '\'' +
				'}';
	}
}
