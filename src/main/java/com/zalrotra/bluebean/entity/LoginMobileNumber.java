package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Phone number used to log in, with the same keys as MobileNumber: ISO short name, dialling code
 * without "+" and the local number.
 */
public class LoginMobileNumber implements Serializable {
    private String alpha2Code;
    private String countryCode;
    private String mobileNumber;

    public LoginMobileNumber() {
    }

    public LoginMobileNumber(String alpha2Code, String countryCode, String mobileNumber) {
        this.alpha2Code = alpha2Code;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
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
}
