package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of the legacy reset-password request: the phone number with its country code in front.
 */
public class ResetPwd implements Serializable {
    private String phoneNumber;

    public ResetPwd() {
    }

    public ResetPwd(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
