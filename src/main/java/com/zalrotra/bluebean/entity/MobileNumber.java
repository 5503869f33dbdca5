/*
 * Holds one phone number in several forms and picks a usable string from them. giveBestE164Num and
 * giveBestInterNum each prefer their own stored formatted number. When that field is null or
 * empty, they fall back to "+" plus countryCode plus mobileNumber, or to mobileNumber alone when
 * countryCode is missing. getNumberFromDB builds an instance from a contacts cursor row by parsing
 * the number with libphonenumber, through one PhoneNumberUtil shared by all instances.
 */
package com.zalrotra.bluebean.entity;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Locale;

public class MobileNumber implements Serializable {
	String verified;
	String verifiedUserId;
	long verificationExpirationTime;
	String alpha2Code;
	String countryCode;
	String areaCode;
	String mobileNumber;
	/**
	 * Starts as true, so an instance built with the no-arg constructor, including one returned by
	 * getNumberFromDB, is editable until setEditable changes it.
	 */
	boolean editable = true;
	String e164Number;
	String internationalNumber;
	String type;
	/**
	 * Static fields are not part of serialized state, so this shared util is never written out.
	 * Every instance uses the single object returned by getInstance.
	 */
	static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

	public MobileNumber() {
		super();
	}

	public MobileNumber(String verified, String verifiedUserId, long verificationExpirationTime, String alpha2Code, String countryCode, String areaCode, String mobileNumber, boolean editable, String e164Number, String internationalNumber, String type) {
		this.verified = verified;
		this.verifiedUserId = verifiedUserId;
		this.verificationExpirationTime = verificationExpirationTime;
		this.alpha2Code = alpha2Code;
		this.countryCode = countryCode;
		this.areaCode = areaCode;
		this.mobileNumber = mobileNumber;
		this.editable = editable;
		this.e164Number = e164Number;
		this.internationalNumber = internationalNumber;
		this.type = type;
	}

	@Override
	public String toString() {
		// Prints only the number fields and type. Verification data, alpha2Code and areaCode are
		// left out, and the text ends with a newline.
		return "MobileNumber [, countryCode=" + countryCode
				+ ", mobileNumber=" + mobileNumber + ", e164Number="
				+ e164Number + ", internationalNumber=" + internationalNumber
				+ ", type=" + type + "]\n";
	}

	public String getInternationalNumber() {
		return internationalNumber;
	}

	public void setInternationalNumber(String internationalNumber) {
		this.internationalNumber = internationalNumber;
	}

	/**
	 * Example: with e164Number null, countryCode "1" and mobileNumber "5550100", the result is
	 * "+15550100". If countryCode is also null or empty, mobileNumber is returned as it is, and it
	 * can be null.
	 */
	public String giveBestE164Num() {
		String result;
		if (e164Number!=null && !e164Number.isEmpty()){
			result = e164Number;
		}else {
			if (null != countryCode && !countryCode.isEmpty()) {
				// No separator is placed between the country code and the number. mobileNumber is
				// not checked, so a null value becomes the text "null" in the result.
				result = "+" + countryCode + mobileNumber;
			} else {
				result = mobileNumber;
			}
		}
		return result;
	}

	/**
	 * Uses the same fallback as giveBestE164Num, but tries internationalNumber first. When neither
	 * stored form is set, both methods return the same string.
	 */
	public String giveBestInterNum() {
		String result;
		if (null != internationalNumber && !internationalNumber.isEmpty()) {
			result = internationalNumber;
		} else {
			if (null != countryCode && !countryCode.isEmpty()) {
				result = "+" + countryCode + this.mobileNumber;
			} else {
				result = this.mobileNumber;
			}
		}
		return result;
	}
	
	public String getE164Number() {
		return e164Number;
	}
	public void setE164Number(String e164Number) {
		this.e164Number = e164Number;
	}
	public String getVerified() {
		return verified;
	}
	public void setVerified(String verified) {
		this.verified = verified;
	}
	public String getVerifiedUserId() {
		return verifiedUserId;
	}
	public void setVerifiedUserId(String verifiedUserId) {
		this.verifiedUserId = verifiedUserId;
	}
	public long getVerificationExpirationTime() {
		return verificationExpirationTime;
	}
	public void setVerificationExpirationTime(long verificationExpirationTime) {
		this.verificationExpirationTime = verificationExpirationTime;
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
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first. A NumberParseException
	 * from parse propagates and no object is returned. The number is stored as its national
	 * significant number, and
	 * e164Number and internationalNumber stay null, so the giveBest methods build "+" +
	 * countryCode + number.
	 */
	public static MobileNumber getNumberFromDB(Cursor phones)
			throws NumberParseException {
		// 得到手机号码
		String number = phones.getString(phones
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		// The default locale's country is the region used to read numbers written without a
		// leading +. A number that starts with + carries its own country code, so libphonenumber
		// does not use this region for it.
		String countryIso = Locale.getDefault().getCountry();
		Phonenumber.PhoneNumber phoneMobile = phoneUtil.parse(number, countryIso);
		// The type is read from the row as an int and stored as decimal text, so 2 becomes "2".
		int phoneType = phones
				.getInt(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		MobileNumber mMobileNumber = new MobileNumber();
		// The parsed country code is an int turned into text by concatenation with an empty
		// string, so it carries no + sign. The giveBest methods add the + themselves.
		mMobileNumber.setCountryCode(phoneMobile.getCountryCode() + "");
		// The national significant number leaves out the country code and any national prefix.
		// Joining it after countryCode therefore forms the full number.
		mMobileNumber.setMobileNumber(phoneUtil.getNationalSignificantNumber(phoneMobile));
		mMobileNumber.setType(phoneType + "");
		return mMobileNumber;
	}
}
