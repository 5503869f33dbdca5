package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Asks for a verification code: the full phone number plus the id and the typed answer of the
 * image captcha.
 */
public class CheckNumSender implements Serializable {
    private String phoneNumber;
    private String captchaId;
    private String captchaCode;

    public CheckNumSender() {
    }

    public CheckNumSender(String phoneNumber, String captchaId, String captchaCode) {
        this.phoneNumber = phoneNumber;
        this.captchaId = captchaId;
        this.captchaCode = captchaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }
}
