/*
 * Holds one landline number in both forms: the number as typed in phoneNumber, and the split parts
 * with their formatted versions in the other fields. Nothing in the class splits or formats the
 * number; every field is set and read independently through its setter and getter. type is a free
 * String beside the number itself.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Landline number of a card, shaped like MobileNumber. phoneNumber may hold the whole number as
 * typed ("+" country code, area code and number); countryCode, areaCode and telNumber hold its
 * parts once split. e164Number and internationalNumber are the formatted forms.
 */
public class TelephoneNumber implements Serializable {
    private String type;
    private String countryCode;
    private String areaCode;
    private String phoneNumber;
    private String telNumber;
    private String e164Number;
    private String internationalNumber;

    public TelephoneNumber() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getE164Number() {
        return e164Number;
    }

    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    public String getInternationalNumber() {
        return internationalNumber;
    }

    public void setInternationalNumber(String internationalNumber) {
        this.internationalNumber = internationalNumber;
    }

    /**
     * Leaves out telNumber and ends with a newline, so printing a list of numbers shows one per
     * line.
     */
    @Override
    public String toString() {
        return "TelephoneNumber [countryCode=" + countryCode
                + ", areaCode=" + areaCode + ", phoneNumber=" + phoneNumber
                + ", e164Number=" + e164Number + ", internationalNumber="
                + internationalNumber + ", type=" + type + "]\n";
    }
}
