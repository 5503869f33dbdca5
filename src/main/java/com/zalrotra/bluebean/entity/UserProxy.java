/*
 * Serializable holder of one account: a uid, a Profile, a list of MobileNumber, a default
 * BizCardProxy and the public flag, each read and written through a plain getter and setter with
 * no checks or copies.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The account of the logged-in user, as returned by login and registration and kept in the
 * preferences as JSON. isPublic marks a public account, whose cards cannot be deleted.
 */
public class UserProxy implements Serializable {
    private String uid;
    private Profile profile;
    private List<MobileNumber> mobileNumbers;
    private BizCardProxy defaultBizCard;
    /**
     * Stays false until setIsPublic is called; the no-argument constructor sets nothing.
     */
    private boolean isPublic;

    public UserProxy() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public BizCardProxy getDefaultBizCard() {
        return defaultBizCard;
    }

    public void setDefaultBizCard(BizCardProxy defaultBizCard) {
        this.defaultBizCard = defaultBizCard;
    }

    /**
     * The names isIsPublic and setIsPublic both give the bean property isPublic, matching the
     * field.
     */
    public boolean isIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public String toString() {
        // Null fields print as the text null; the nested objects and the list print through their
        // own toString.
        return "UserProxy{" +
                "uid='" + uid + '\'' +
                ", profile=" + profile +
                ", mobileNumbers=" + mobileNumbers +
                ", defaultBizCard=" + defaultBizCard +
                ", isPublic=" + isPublic +
                '}';
    }
}
