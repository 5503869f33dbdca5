/*
 * Serializable record of an account linked from an outside provider. It holds the OAuth type, the
 * provider's id and type, the verification state and its expiry time, the id of the verified user,
 * and a flag saying whether the account may be edited.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

public class ThirdPartyAccount implements Serializable {

    String oauth20TypeId;
    String thirdPartyId;
    String thirdPartyTypeId;
    /**
     * The verification state is held as a String, not a boolean.
     */
    String verified;
    /**
     * Starts as true for the no-argument constructor; the full constructor sets it from its
     * argument instead.
     */
    boolean editable = true;
    /**
     * Defaults to 0 when never set; nothing in this class compares it with the current time.
     */
    long verificationExpirationTime;
    String verifiedUserId;

    public ThirdPartyAccount() {
    }

    public ThirdPartyAccount(String oauth20TypeId, String thirdPartyId, String thirdPartyTypeId, String verified, boolean editable, long verificationExpirationTime, String verifiedUserId) {
        this.oauth20TypeId = oauth20TypeId;
        this.thirdPartyId = thirdPartyId;
        this.thirdPartyTypeId = thirdPartyTypeId;
        this.verified = verified;
        this.editable = editable;
        this.verificationExpirationTime = verificationExpirationTime;
        this.verifiedUserId = verifiedUserId;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    /**
     * The final modifier only stops this method from reassigning its parameter; callers see no
     * difference.
     */
    public void setThirdPartyId(final String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getThirdPartyTypeId() {
        return thirdPartyTypeId;
    }

    public void setThirdPartyTypeId(final String thirdPartyTypeId) {
        this.thirdPartyTypeId = thirdPartyTypeId;
    }

    @Override
    public String toString() {
        // Prints all seven fields, including editable and the expiry value as raw numbers.
        return "ThirdPartyAccount [oauth20TypeId=" + oauth20TypeId + ", thirdPartyId=" + thirdPartyId
                + ", thirdPartyTypeId=" + thirdPartyTypeId + ", verified=" + verified + ", editable=" + editable
                + ", verificationExpirationTime=" + verificationExpirationTime + ", verifiedUserId=" + verifiedUserId
                + "]";
    }

    public String getOauth20TypeId() {
        return oauth20TypeId;
    }

    public void setOauth20TypeId(String oauth20TypeId) {
        this.oauth20TypeId = oauth20TypeId;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public long getVerificationExpirationTime() {
        return verificationExpirationTime;
    }

    public void setVerificationExpirationTime(long verificationExpirationTime) {
        this.verificationExpirationTime = verificationExpirationTime;
    }

    public String getVerifiedUserId() {
        return verifiedUserId;
    }

    public void setVerifiedUserId(String verifiedUserId) {
        this.verifiedUserId = verifiedUserId;
    }
}
