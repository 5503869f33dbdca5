/*
 * Holds a card read from an old-style QR code: its id, a Profile, and lists of MobileNumber and
 * Email entries. The lists are stored and returned by reference, and are null until set.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Card carried as JSON by an old-style QR code.
 */
public class TwoCodeBean implements Serializable {
    private String id;
    private Profile profile;
    /**
     * Either list may be null or empty, so callers must check before reading the first entry.
     */
    private List<MobileNumber> mobileNumbers;
    private List<Email> emails;

    public TwoCodeBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<Email> getEmails() {
        return emails;
    }

    public void setEmails(List<Email> emails) {
        this.emails = emails;
    }
}
