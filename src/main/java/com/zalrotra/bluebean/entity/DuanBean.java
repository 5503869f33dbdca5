/*
 * Holds an invitation's phone number as three parts, ISO short name, dialling code and local
 * number, together with the message text, all as Strings.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of an SMS invitation: the phone number split like a MobileNumber, and the message text.
 */
public class DuanBean implements Serializable {
    private String alpha2Code;
    private String countryCode;
    private String mobileNumber;
    private String text;

    public DuanBean() {
    }

    /**
     * Takes the arguments in field order, for example ("cn", "86", localNumber, text). Since all
     * four are Strings, a wrong order is not caught when compiling.
     */
    public DuanBean(String alpha2Code, String countryCode, String mobileNumber, String text) {
        this.alpha2Code = alpha2Code;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.text = text;
    }

    public String getAlpha2Code() {
        return alpha2Code;
    }

    public void setAlpha2Code(String alpha2Code) {
        this.alpha2Code = alpha2Code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
