/*
 * Carries one contact of a user: identifiers that tie it to an owner, a user account, a device
 * record and a channel, plus a profile, groups, review and description text, and lists of phone
 * numbers, mobiles, emails, addresses and third-party accounts. Both constructors stamp the
 * inherited cbDocType with the runtime class name. Every instance therefore records its concrete
 * type, and a subclass records its own name rather than ComContactProxy. State lives in plain
 * fields that the bean-style accessors read and write with no checks and no copying, and toString
 * prints every field.
 */
package com.zalrotra.bluebean.entity.clash;

import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.DocBean;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;

import java.io.Serializable;
import java.util.List;

/**
 * 代表用户联系人的代理实体
 *
 */
public class ComContactProxy extends DocBean implements Serializable{
    /**
     * This flag and the scalar identity fields below are public, so code can assign them directly
     * and bypass the setters.
     */
    public boolean isAssistant;
    /**
     * These five lists are package-private, so code outside this package reaches them only through
     * their getters and setters.
     */
    List<TelephoneNumber> phoneNumbers;
    List<MobileNumber> mobileNumbers;
    List<Email> emails;
    List<Address> addresses;
    List<ThirdPartyAccount> thirdPartyAccounts;
    public String reviewStatus;
    public String description;
    public String contactName;

    public String uId;
    public Profile profile;
    public List<String> groups;
    public String ownerId;

    public String nativeRecordId;
    public String deviceContactId;
    public int connectionStatus;
    public boolean isUser;
    public String refBizCardId;
    public String channelId;
    public String contactId;
    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only cbDocType is set here. Every other field keeps its Java default, so connectionStatus
     * starts at 0, the booleans at false, and the lists and strings at null.
     */
    public ComContactProxy() {
        cbDocType = this.getClass().getName();
    }

    /**
     * The parameters do not follow field declaration order: contactId comes second, the lists sit
     * near the end and id comes last, so callers must match arguments by position with care. The
     * lists are stored by reference, not copied.
     */
    public ComContactProxy(boolean isAssistant, String contactId, String channelId, String refBizCardId, boolean isUser, int connectionStatus, String deviceContactId, String nativeRecordId, String ownerId, List<String> groups, Profile profile, String uId, String contactName, String description, String reviewStatus, List<TelephoneNumber> phoneNumbers, List<MobileNumber> mobileNumbers, List<Email> emails, List<Address> addresses, List<ThirdPartyAccount> thirdPartyAccounts,String id) {
        this.isAssistant = isAssistant;
        this.contactId = contactId;
        this.channelId = channelId;
        this.refBizCardId = refBizCardId;
        this.isUser = isUser;
        this.connectionStatus = connectionStatus;
        this.deviceContactId = deviceContactId;
        this.nativeRecordId = nativeRecordId;
        this.ownerId = ownerId;
        this.groups = groups;
        this.profile = profile;
        this.uId = uId;
        this.contactName = contactName;
        this.description = description;
        this.reviewStatus = reviewStatus;
        this.phoneNumbers = phoneNumbers;
        this.mobileNumbers = mobileNumbers;
        this.emails = emails;
        this.addresses = addresses;
        this.thirdPartyAccounts = thirdPartyAccounts;
        // Stamped the same way as in the no-arg constructor, so both paths give the same cbDocType
        // for a given class.
        this.cbDocType = this.getClass().getName();
        this.id=id;
    }

    /**
     * Accessor names such as isIsAssistant, isUser/setUser and getuId follow the field names as
     * written, and any property names derived from these methods follow them too.
     */
    public boolean isIsAssistant() {
        return isAssistant;
    }

    public void setIsAssistant(boolean isAssistant) {
        this.isAssistant = isAssistant;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this contact directly, and the
     * same holds for the other list getters.
     */
    public List<TelephoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<TelephoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<MobileNumber> getMobileNumbers() {
        return mobileNumbers;
    }

    public void setMobileNumbers(List<MobileNumber> mobileNumbers) {
        this.mobileNumbers = mobileNumbers;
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

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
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

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Stored as given, with no range check on the value.
     */
    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getDeviceContactId() {
        return deviceContactId;
    }

    public void setDeviceContactId(String deviceContactId) {
        this.deviceContactId = deviceContactId;
    }

    public String getNativeRecordId() {
        return nativeRecordId;
    }

    public void setNativeRecordId(String nativeRecordId) {
        this.nativeRecordId = nativeRecordId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * Fields print in a different order from their declarations. id appears without quotes while
     * the other strings are quoted, null lists or profile print as null, and nested values add
     * their own toString output.
     */
    @Override
    public String toString() {
        return "ComContactProxy{" +
                "thirdPartyAccounts=" + thirdPartyAccounts +
                ", id=" + id +
                ", addresses=" + addresses +
                ", emails=" + emails +
                ", mobileNumbers=" + mobileNumbers +
                ", phoneNumbers=" + phoneNumbers +
                ", reviewStatus='" + reviewStatus + '\'' +
                ", description='" + description + '\'' +
                ", contactName='" + contactName + '\'' +
                ", uId='" + uId + '\'' +
                ", profile=" + profile +
                ", groups=" + groups +
                ", ownerId='" + ownerId + '\'' +
                ", nativeRecordId='" + nativeRecordId + '\'' +
                ", deviceContactId='" + deviceContactId + '\'' +
                ", connectionStatus=" + connectionStatus +
                ", isUser=" + isUser +
                ", refBizCardId='" + refBizCardId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", isAssistant=" + isAssistant +
                '}';
    }
}
