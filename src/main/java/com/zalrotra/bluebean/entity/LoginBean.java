/*
 * Bundles a LoginMobileNumber, an email and a password into one login request. The fields are set
 * either by the three-argument constructor or by the setters.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Login request: the phone number, an email (empty when logging in by phone) and the password.
 */
public class LoginBean implements Serializable {
    private LoginMobileNumber mobileNumber;
    private String email;
    private String password;

    public LoginBean() {
    }

    /**
     * When logging in by phone, the caller passes the number object together with an empty email,
     * as described for the class.
     */
    public LoginBean(LoginMobileNumber mobileNumber, String email, String password) {
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.password = password;
    }

    public LoginMobileNumber getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(LoginMobileNumber mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
