/*
 * Serializable timeline entry. It holds ids for the item, contact, meeting, business card and a
 * reference, plus a display message and profile, a location, start and end times, a status, a
 * banner and a photo list. Extra data is kept both as one string and as a string-to-string map.
 * All sixteen fields are public and also reachable through getters and setters, and the full
 * constructor sets every one of them.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TimelineItemProxy implements Serializable {

    public String itemId;
    /**
     * itemType and status are plain ints, so they read 0 until set; the meaning of each value is
     * not defined here.
     */
    public int itemType;
    public String contactId;
    public String meetingId;
    public String bizCardId;
    public String refId;
    public String displayMsg;
    public Profile displayProfile;
    public Location location;
    /**
     * timeLineTime and endTime are boxed Longs, so either may be null, and unboxing a null one
     * into a long throws NullPointerException.
     */
    public Long timeLineTime;
    public Long endTime;
    public int status;
    public String additionalData;
    public ProfilePhoto banner;
    /**
     * The field is named photo, while its accessors are getPhotos and setPhotos and the
     * constructor parameter is photos; code that uses the public field directly must use the name
     * photo.
     */
    public List<ProfilePhoto> photo;
    /**
     * Holds extra key-value text alongside the single additionalData string. The map is assigned
     * as given, not copied, so changes the caller makes later show through.
     */
    public Map<String, String> additionalData2;

    /**
     * Leaves every object field null and both int fields at 0.
     */
    public TimelineItemProxy() {
    }

    public TimelineItemProxy(String itemId, int itemType, String contactId, String meetingId, String bizCardId,
                             String refId, String displayMsg, Profile displayProfile, Location location, Long timeLineTime,
                             Long endTime, int status, String additionalData, ProfilePhoto banner, List<ProfilePhoto> photos, Map<String, String> additionalData2) {
        // This explicit call to Object's constructor behaves the same as leaving it out.
        super();
        this.itemId = itemId;
        this.itemType = itemType;
        this.contactId = contactId;
        this.meetingId = meetingId;
        this.bizCardId = bizCardId;
        this.refId = refId;
        this.displayMsg = displayMsg;
        this.displayProfile = displayProfile;
        this.location = location;
        this.timeLineTime = timeLineTime;
        this.endTime = endTime;
        this.status = status;
        this.additionalData = additionalData;
        this.banner = banner;
        // Stores the photos argument into the singular photo field.
        this.photo = photos;
        this.additionalData2 = additionalData2;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getBizCardId() {
        return bizCardId;
    }

    public void setBizCardId(String bizCardId) {
        this.bizCardId = bizCardId;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public Profile getDisplayProfile() {
        return displayProfile;
    }

    public void setDisplayProfile(Profile displayProfile) {
        this.displayProfile = displayProfile;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Long getTimeLineTime() {
        return timeLineTime;
    }

    public void setTimeLineTime(Long timeLineTime) {
        this.timeLineTime = timeLineTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public ProfilePhoto getBanner() {
        return banner;
    }

    public void setBanner(ProfilePhoto banner) {
        this.banner = banner;
    }

    public List<ProfilePhoto> getPhotos() {
        return photo;
    }

    public void setPhotos(List<ProfilePhoto> photos) {
        this.photo = photos;
    }

    public Map<String, String> getAdditionalData2() {
        return additionalData2;
    }

    public void setAdditionalData2(Map<String, String> additionalData2) {
        this.additionalData2 = additionalData2;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while the other fields use their own
        // toString; the photo list is printed under the name photo.
        return "TimelineItemProxy{" +
                "itemId='" + itemId + '\'' +
                ", itemType=" + itemType +
                ", contactId='" + contactId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", bizCardId='" + bizCardId + '\'' +
                ", refId='" + refId + '\'' +
                ", displayMsg='" + displayMsg + '\'' +
                ", displayProfile=" + displayProfile +
                ", location=" + location +
                ", timeLineTime=" + timeLineTime +
                ", endTime=" + endTime +
                ", status=" + status +
                ", additionalData='" + additionalData + '\'' +
                ", banner=" + banner +
                ", photo=" + photo +
                ", additionalData2=" + additionalData2 +
                '}';
    }
}
