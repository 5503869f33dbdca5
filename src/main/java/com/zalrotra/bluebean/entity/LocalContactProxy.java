/*
 * Gathers one contact's local record id, profile and lists of numbers, emails, addresses and
 * third-party accounts into a serializable object. The add methods create their list on first use,
 * and the profile setters create an empty Profile on first use, so a contact can be filled field
 * by field starting from the no-argument constructor. The constructor and setters store the given
 * lists as they are, so later adds go into the caller's list, and an unmodifiable list makes the
 * add methods throw.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalContactProxy implements Serializable{


	public LocalContactProxy(){
	}
    
    public LocalContactProxy(String nativeRecordId, Profile profile,
			List<MobileNumber> mobileNumbers, List<Email> emails,
			List<Address> addresses, List<ThirdPartyAccount> thirdPartyAccounts) {
		this.nativeRecordId = nativeRecordId;
		this.profile = profile;
		this.mobileNumbers = mobileNumbers;
		this.emails = emails;
		this.addresses = addresses;
		this.thirdPartyAccounts = thirdPartyAccounts;
	}

    String nativeRecordId;
    Profile profile;
	List<MobileNumber> mobileNumbers;
    List<Email> emails;
    List<Address> addresses;
    List<ThirdPartyAccount> thirdPartyAccounts;

	public String getNativeRecordId() {
		return nativeRecordId;
	}

	public void setNativeRecordId(String contactId) {
		this.nativeRecordId = contactId;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public List<MobileNumber> getMobileNumbers() {
		return mobileNumbers;
	}

	public void setMobileNumbers(List<MobileNumber> mobileNumbers) {
		this.mobileNumbers = mobileNumbers;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public List<ThirdPartyAccount> getThirdPartyAccounts() {
		return thirdPartyAccounts;
	}

	public void setThirdPartyAccounts(List<ThirdPartyAccount> thirdPartyAccounts) {
		this.thirdPartyAccounts = thirdPartyAccounts;
	}
    
    
	/**
	 * Prints the profile through Profile.giveName rather than the whole profile, and splits the
	 * output over several lines with embedded newlines.
	 */
	@Override
	public String toString() {
		return "ContactProxy \n[nativeRecordId=" + nativeRecordId + ",\n profile=" + Profile.giveName(profile) + ",\n mobileNumbers=" + mobileNumbers
				+ ",\n emails=" + emails + ",\n addresses=" + addresses
				+ ",\n thirdPartyAccounts=" + thirdPartyAccounts + "]";
	}

	/**
	 * Only the list itself is checked for null; a null element is added like any other. addEmail
	 * and addAddress follow the same create-then-add pattern.
	 */
	public void addNumber(MobileNumber mMobileNumber) {
		if(this.getMobileNumbers() == null){
			List<MobileNumber> mobileNumbers = new ArrayList<MobileNumber>();
			this.setMobileNumbers(mobileNumbers);
		}
		this.getMobileNumbers().add(mMobileNumber);
	}

	public void addEmail(Email email) {
		if(this.getEmails() == null){
			List<Email> emails = new ArrayList<Email>();
			this.setEmails(emails);
		}
		this.getEmails().add(email);
	}


	public void addAddress(Address address) {
		if(this.getAddresses() == null){
			List<Address> addresses = new ArrayList<Address>();
			this.setAddresses(addresses);
		}
		this.getAddresses().add(address);
	}

	/**
	 * Each profile setter from here on first ensures a Profile exists, then sets one field on it
	 * and leaves its other fields alone; e.g. setJob after setName keeps the name.
	 */
	public void setName(ProfileName name) {
		if(this.getProfile() == null){
			Profile mProfile = new Profile();
			this.setProfile(mProfile);
		}
		this.getProfile().setName(name);
	}
	public void setJob(ProfileJob job) {
		if(this.getProfile() == null){
			Profile mProfile = new Profile();
			this.setProfile(mProfile);
		}
		this.getProfile().setJob(job);
	}

	/**
	 * The long is passed to setBirthdate as is, with no conversion.
	 */
	public void setBirthday(long birth) {
		if(this.getProfile() == null){
			Profile mProfile = new Profile();
			this.setProfile(mProfile);
		}
		this.getProfile().setBirthdate(birth);
		
	}

	public void setRemark(String remark) {
		if(this.getProfile() == null){
			Profile mProfile = new Profile();
			this.setProfile(mProfile);
		}
		this.getProfile().setRemarks(remark);
		
	}

	public void setPhoto(ProfilePhoto photo) {
		if(this.getProfile() == null){
			Profile mProfile = new Profile();
			this.setProfile(mProfile);
		}
		this.getProfile().setPhoto(photo);
	}

}
