/*
 * Wraps libphonenumber to validate, classify and split phone numbers, plus a check through
 * LocationManager that GPS is on. Numbers written without a leading + are read in a default
 * region. That region is CN for parse and every method built on it, and CN or US by device locale
 * for the one-argument checkPhoneNumber. Parse failures are swallowed and turned into false,
 * except in parseIntoCountryCodeAreaCodeAndNumber, which rethrows them as a plain Exception. The
 * classification and splitting methods share the static phoneNumberUtil, while both
 * checkPhoneNumber overloads fetch the same singleton themselves.
 */
package com.zalrotra.bluebean.utils;

import android.content.Context;
import android.location.LocationManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.Locale;

/**
 * 电话号码处理类
 */
public class PhoneNumberHelper {
    public static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static String getLanguage() {
        Locale l = Locale.getDefault();
        return l.getLanguage();
    }

    public static boolean IsChina() {
        // Both language zh and country CN are required; zh with TW, for example, counts as not
        // China.
        return getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN");
    }

    /**
     * 检查手机号合法性
     * 
     * @param number
     *            手机号
     * @return boolean
     */
    public static boolean checkPhoneNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean isValidNumber = false;
        Phonenumber.PhoneNumber swissNumberProto;
        // The locale only picks the region for numbers without a +; an internationally written
        // number is read with its own country code.
        String regionCode = IsChina() ? "CN" : "US";
        try {
            swissNumberProto = phoneUtil.parse(number, regionCode);
            // isValidNumber checks the number against the region's metadata, so a number that
            // parses but matches no known pattern returns false.
            isValidNumber = phoneUtil.isValidNumber(swissNumberProto);
        } catch (NumberParseException e) {

        }
        return isValidNumber;
    }

    /**
     * 检查手机号合法性
     * 
     * @param number
     *            手机号
     * @param local
     *            如中国CN
     */
    public static boolean checkPhoneNumber(String number, String local) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean isValidNumber = false;
        Phonenumber.PhoneNumber swissNumberProto;
        try {
            swissNumberProto = phoneUtil.parse(number, local);
            // Unlike the one-argument overload, this only checks that parsing produced a national
            // number, so any parseable input passes.
            isValidNumber = swissNumberProto.hasNationalNumber();
        } catch (NumberParseException e) { }
        return isValidNumber;
    }

    /**
     * 检测GPS是否打开
     * 
     * @return boolean
     */
    public static boolean isGPSavliable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * 检测是否为手机号
     * 
     * @param numberToParse
     *            手机号
     * @return
     *        true 手机
     *        false 非手机号
     */
    public static boolean isMobileNumber(String numberToParse) {
        boolean result = false;
        try {
            Phonenumber.PhoneNumber phoneNumber = parse(numberToParse);
            PhoneNumberUtil.PhoneNumberType type = phoneNumberUtil.getNumberType(phoneNumber);
            // FIXED_LINE_OR_MOBILE counts as mobile, because some regions cannot tell the two
            // apart from the number alone.
            if (PhoneNumberUtil.PhoneNumberType.MOBILE.equals(type)
                    || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE.equals(type)) {
                result = true;
            }
        } catch (Exception e) {
            // Any failure, including null input, is printed and reported as false.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检测是否为座机号
     * 
     * @param numberToParse
     *            座机号
     * @return true 座机
     */
    public static boolean isTelePhoneNumber(String numberToParse) {
        boolean result = false;
        try {
            Phonenumber.PhoneNumber phoneNumber = parse(numberToParse);
            PhoneNumberUtil.PhoneNumberType type = phoneNumberUtil.getNumberType(phoneNumber);
            // Any known type other than the two mobile ones counts as a landline, so toll-free or
            // VoIP numbers also return true. The number is parsed a second time inside
            // isMobileNumber.
            if (!PhoneNumberUtil.PhoneNumberType.UNKNOWN.equals(type)) {
                if (!isMobileNumber(numberToParse)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Phonenumber.PhoneNumber parse(String numberToParse) throws NumberParseException {
        // CN is only the fallback region; input starting with + keeps its own country.
        return phoneNumberUtil.parse(numberToParse, "CN");
    }

    /**
     * Returns a HashMap including countrycode, areacode, number, alpah2Code
     * (all optionals except number being a String)
     * 
     * @param aNumber
     *            the number to analyze, may containt any caharacters *
     * 
     * @throws Exception
     *             when the phonenumber is empty or not valid
     */
    public static HashMap<String, String> parseIntoCountryCodeAreaCodeAndNumber(String aNumber)
            throws Exception {

        String countryCode = "";
        String areaCode = "";
        String number = "";
        String alpha2Code = "";

        // Check if empty
        if (aNumber == null
                || aNumber.trim().isEmpty()) {
            // Null or blank input fails before parsing, with the message Empty Number.
            throw new Exception("Empty Number");
        }

        Phonenumber.PhoneNumber parsedNumber;
        try {
            parsedNumber = parse(aNumber);
        } catch (NumberParseException e) {
            // The parse error is folded into the message text and is not attached as the cause.
            throw new Exception(e + " phonenumber:" + aNumber);
        }

        // For example, a number written without + is read as CN, giving COUNTRY_CODE 86 and
        // ALPHA_2_CODE CN.
        countryCode = String.valueOf(parsedNumber.getCountryCode());
        number = String.valueOf(parsedNumber.getNationalNumber());
        alpha2Code = phoneNumberUtil.getRegionCodeForNumber(parsedNumber);

        HashMap<String, String> result = new HashMap<>();
        result.put("COUNTRY_CODE", countryCode);
        // areaCode is never reassigned, so AREA_CODE is always the empty string.
        result.put("AREA_CODE", areaCode);
        result.put("NUMBER", number);
        result.put("ALPHA_2_CODE", alpha2Code);
        return result;
    }
}
