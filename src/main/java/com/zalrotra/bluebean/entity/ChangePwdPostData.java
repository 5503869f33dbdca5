package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of the recover-password request: the full phone number ("+" and country code included),
 * the new password and the code received by SMS or voice.
 */
public class ChangePwdPostData implements Serializable {
    private String phoneNumber;
    private String password;
    private String checkNumber;

    public ChangePwdPostData() {
    }

    public ChangePwdPostData(String phoneNumber, String password, String checkNumber) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.checkNumber = checkNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }
}
