/*
 * Serializable record of an employee: department, office site and supervisor ids as strings, an
 * employee number, start and termination times as longs, a context id, profile data, a timestamp,
 * and lists of numbers, emails, addresses and accounts. Beyond plain accessors it offers derived
 * readers. getName picks a display name through the profile, isCompanyCard tests contextId,
 * giveVerNumber and giveVerEmail prefer entries whose verified value is "YES", and givePhoto reads
 * the profile photo. Each of these returns a fallback ("" or null) rather than throwing when parts
 * are missing.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

public class EmployeeProxy implements Serializable{

	String departmentIdStr;
	String employeeNumber;
	String officeSiteIdStr;
	String supervisorIdStr;
	long startingDate;
	long terminationDate;
	String contextId;
	ProfileAuxProxy profileAux;
	AutoTimeStamp timeStamp;
	Profile profile;
	List<MobileNumber> mobileNumbers;
	List<TelephoneNumber> phoneNumbers;
	String ownerId;
	boolean defaulted;
	List<Email> emails;
	List<Address> addresses;
	List<ThirdPartyAccount> thirdPartyAccounts;
	String id;

	public EmployeeProxy() {
		super();
	}

	
	
	
	@Override
	public String toString() {
		return "EmployeeProxy [departmentIdStr=" + departmentIdStr + ", employeeNumber=" + employeeNumber
				+ ", officeSiteIdStr=" + officeSiteIdStr + ", supervisorIdStr=" + supervisorIdStr + ", startingDate="
				+ startingDate + ", terminationDate=" + terminationDate + ", contextId=" + contextId + ", profileAux="
				+ profileAux + ", timeStamp=" + timeStamp + ", profile=" + profile + ", mobileNumbers=" + mobileNumbers
				+ ", profile=" + profile + ", phoneNumbers=" + phoneNumbers + ", ownerId=" + ownerId + ", defaulted="
				+ defaulted + ", emails=" + emails + ", addresses=" + addresses + ", thirdPartyAccounts="
				+ thirdPartyAccounts + ", id=" + id + "]";
	}




	public String getDepartmentIdStr() {
		return departmentIdStr;
	}

	public void setDepartmentIdStr(String departmentIdStr) {
		this.departmentIdStr = departmentIdStr;
	}

	/**
	 * Copy constructor that shares rather than copies: the lists, profile, profileAux and
	 * timeStamp are the same objects as in e, so a change to a list through either object shows in
	 * both. A null e throws NullPointerException.
	 */
	public EmployeeProxy(EmployeeProxy e) {
		super();
		this.departmentIdStr = e.getDepartmentIdStr();
		this.employeeNumber = e.getEmployeeNumber();
		this.officeSiteIdStr = e.getOfficeSiteIdStr();
		this.supervisorIdStr = e.getSupervisorIdStr();
		this.startingDate = e.getStartingDate();
		this.terminationDate = e.getTerminationDate();
		this.contextId = e.getContextId();
		this.profileAux = e.getProfileAux();
		this.timeStamp = e.getTimeStamp();
		this.profile = e.getProfile();
		this.mobileNumbers = e.getMobileNumbers();
		this.phoneNumbers = e.getPhoneNumbers();
		this.ownerId = e.getOwnerId();
		this.defaulted = e.isDefaulted();
		this.emails = e.getEmails();
		this.addresses = e.getAddresses();
		this.thirdPartyAccounts = e.getThirdPartyAccounts();
		this.id = e.getId();
	}

	/**
	 * The arguments departmentId, officeSiteId and supervisorId go into the matching IdStr fields.
	 * ownerId comes before phoneNumbers here, unlike the field order, so positional callers must
	 * follow this order.
	 */
	public EmployeeProxy(String departmentId, String employeeNumber, String officeSiteId, String supervisorId,
			long startingDate, long terminationDate, String contextId, ProfileAuxProxy profileAux,
			AutoTimeStamp timeStamp, Profile profile, List<MobileNumber> mobileNumbers, String ownerId,
			List<TelephoneNumber> phoneNumbers, boolean defaulted, List<Email> emails, List<Address> addresses,
			List<ThirdPartyAccount> thirdPartyAccounts, String id) {
		super();
		this.departmentIdStr= departmentId;
		this.employeeNumber = employeeNumber;
		this.officeSiteIdStr= officeSiteId;
		this.supervisorIdStr= supervisorId;
		this.startingDate = startingDate;
		this.terminationDate = terminationDate;
		this.contextId = contextId;
		this.profileAux = profileAux;
		this.timeStamp = timeStamp;
		this.profile = profile;
		this.mobileNumbers = mobileNumbers;
		this.phoneNumbers = phoneNumbers;
		this.ownerId = ownerId;
		this.defaulted = defaulted;
		this.emails = emails;
		this.addresses = addresses;
		this.thirdPartyAccounts = thirdPartyAccounts;
		this.id = id;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getOfficeSiteIdStr() {
		return officeSiteIdStr;
	}

	public void setOfficeSiteIdStr(String officeSiteIdStr) {
		this.officeSiteIdStr = officeSiteIdStr;
	}

	public String getSupervisorIdStr() {
		return supervisorIdStr;
	}

	public void setSupervisorIdStr(String supervisorIdStr) {
		this.supervisorIdStr = supervisorIdStr;
	}

	public long getStartingDate() {
		return startingDate;
	}

	public void setStartingDate(long startingDate) {
		this.startingDate = startingDate;
	}

	public long getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(long terminationDate) {
		this.terminationDate = terminationDate;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public ProfileAuxProxy getProfileAux() {
		return profileAux;
	}

	public void setProfileAux(ProfileAuxProxy profileAux) {
		this.profileAux = profileAux;
	}

	public AutoTimeStamp getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(AutoTimeStamp timeStamp) {
		this.timeStamp = timeStamp;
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

	public List<TelephoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setMobileNumbers(List<MobileNumber> mobileNumbers) {
		this.mobileNumbers = mobileNumbers;
	}

	public void setPhoneNumbers(List<TelephoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public boolean isDefaulted() {
		return defaulted;
	}

	public void setDefaulted(boolean defaulted) {
		this.defaulted = defaulted;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Walks from profile to name and returns the default display name when it is set, otherwise
	 * the oriental name, otherwise ""; a null at any step yields "". Example: a null default
	 * display name with an oriental name present gives the oriental name.
	 */
	public static String getName(EmployeeProxy mBizCardProxy) {
		return mBizCardProxy == null ? ""
				: mBizCardProxy.getProfile() == null ? ""
						: mBizCardProxy.getProfile().getName() == null ? ""
								: mBizCardProxy.getProfile().getName().getDefaultDisplayName() != null
										? mBizCardProxy.getProfile().getName().getDefaultDisplayName()
										: mBizCardProxy.getProfile().getName().getOrientalName() != null
												? mBizCardProxy.getProfile().getName().getOrientalName() : "";

	}

	/**
	 * Example: a null or "" contextId gives false; any non-empty string, even whitespace, gives
	 * true.
	 */
	public boolean isCompanyCard() {
		return contextId != null && !contextId.isEmpty();
	}

	// Utility Function

	// first verified number, else the first number
	public String giveVerNumber() {
		// A match requires getVerified() to equal "YES" exactly, with case counting. With no match
		// the first number is used, and a null or empty list returns "". Example: numbers [A
		// verified "NO", B verified "YES"] return B's giveBestE164Num(), and two unverified
		// numbers [A, B] return A's.
		String s="";
		// Any exception inside, such as one from a null element in the list, is swallowed and
		// turns into "".
		try{
			if ((mobileNumbers != null) && (mobileNumbers.size() > 0)) {

				for (MobileNumber m : mobileNumbers) {
					if ((m.getVerified() != null) && (m.getVerified().equals("YES"))) {
						return m.giveBestE164Num();
					}
				}
				return mobileNumbers.get(0).giveBestE164Num();
			}
		} catch (Exception e){
			return s;
		}



		return s;
	}
	// first verified email, else the first email
	public String giveVerEmail() {
		String s="";
		// Follows the same rules as giveVerNumber but returns the raw email string. That string is
		// null if the chosen Email has no address set, and a null or empty list returns "".
		try{
			if ((emails != null) && (emails.size() > 0)) {
				for (Email m : emails) {
					if ((m.getVerified() != null) && (m.getVerified().equals("YES"))) {
						return m.getEmail();
					}
				}
				return emails.get(0).getEmail();
			}
		} catch (Exception e){
			return s;
		}





		return s;
	}


	/**
	 * Returns null when profile or its photo is null; otherwise the URL choice is left to
	 * giveBestUrlForThum.
	 */
	public String givePhoto() {
		return ((profile != null) && (profile.getPhoto() != null)) ? profile.getPhoto().giveBestUrlForThum() : null;
	}

}
