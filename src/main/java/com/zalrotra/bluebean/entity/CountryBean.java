package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * One country of the country-code list: display name, dialling code without "+" (e.g. "86"),
 * ISO short name (e.g. "cn") and the index letter the list is grouped under ("#" or A-Z).
 */
public class CountryBean implements Serializable {
    private String countryName;
    private String countryCode;
    private String countryShortName;
    private String pyf;

    public CountryBean() {
    }

    public CountryBean(String countryName, String countryCode, String countryShortName, String pyf) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryShortName = countryShortName;
        this.pyf = pyf;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public void setCountryShortName(String countryShortName) {
        this.countryShortName = countryShortName;
    }

    public String getPyf() {
        return pyf;
    }
}
