/*
 * Represents a business card: owner and context ids, a profile, timestamps and lists of phone,
 * mobile, email, address and third-party account entries, and it can be serialized. Helpers pick a
 * preferred mobile number or email (a verified entry first, else the first entry), a thumbnail
 * photo URL and a display name; the number and name helpers fall back to "" when data is missing.
 * Static converters build a temporary card from an EmployeeProxy, NContactProxy or ComContactProxy
 * by assigning whatever the source's getters return.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.entity.clash.ComContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.io.Serializable;
import java.util.List;

public class BizCardProxy implements Serializable {
	/**
	 * Independent of contextId: isCompanyCard looks only at contextId and never reads this flag.
	 */
	boolean organizationBizCard;
	String contextId;
	String ownerId;
	boolean defaulted;
	AutoTimeStamp timeStamp;
	Profile profile;
	List<TelephoneNumber> phoneNumbers;
	List<MobileNumber> mobileNumbers;
	List<Email> emails;
	List<Address> addresses;
	List<ThirdPartyAccount> thirdPartyAccounts;

	String id;
	public boolean isOrganizationBizCard() {
		return organizationBizCard;
	}
	public void setOrganizationBizCard(boolean organizationBizCard) {
		this.organizationBizCard = organizationBizCard;
	}
	public List<TelephoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}
	public void setPhoneNumbers(List<TelephoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	
	/**
	 * Copies every field from biz by reference, so both cards then share the same profile,
	 * timestamp and list objects; adding to one card's email list, for example, shows up in the
	 * other.
	 */
	public void setContent(BizCardProxy biz){

		this.organizationBizCard=biz.organizationBizCard;
		this.contextId=biz.contextId;
		this.ownerId=biz.ownerId;
		this.defaulted=biz.defaulted;
		this.timeStamp=biz.timeStamp;
		this.profile=biz.profile;
		this.phoneNumbers=biz.phoneNumbers;
		this.mobileNumbers=biz.mobileNumbers;
		this.emails=biz.emails;
		this.addresses=biz.addresses;
		this.thirdPartyAccounts=biz.thirdPartyAccounts;
		this.id = biz.id;

	}
	
	public BizCardProxy() {
		super();
	}
	public BizCardProxy(boolean organizationBizCard, String contextId,
			String ownerId, boolean defaulted, AutoTimeStamp timeStamp,
			Profile profile, List<TelephoneNumber> phoneNumbers,
			List<MobileNumber> mobileNumbers, List<Email> emails,
			List<Address> addresses,
			List<ThirdPartyAccount> thirdPartyAccounts, String id) {
		super();
		this.organizationBizCard = organizationBizCard;
		this.contextId = contextId;
		this.ownerId = ownerId;
		this.defaulted = defaulted;
		this.timeStamp = timeStamp;
		this.profile = profile;
		this.phoneNumbers = phoneNumbers;
		this.mobileNumbers = mobileNumbers;
		this.emails = emails;
		this.addresses = addresses;
		this.thirdPartyAccounts = thirdPartyAccounts;
		this.id = id;
	}
	public AutoTimeStamp getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(AutoTimeStamp timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getContextId() {
		return contextId;
	}
	//用于判断是否是个人或者是公司名片
	public boolean isCompanyCard() {
		// Any non-empty contextId counts as a company card; null or "" means a personal one.
		if (contextId != null && !contextId.isEmpty()) {//公司
			return true;
		} else {//个人
			return false;
		}
	}
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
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
	/*
	 * 获取已经验证的号码
	 * 如果都没验证就选取第一个
	 */
	public String giveVerNumber() {
		// Walks mobileNumbers in order and returns the first one whose verified value is exactly
		// "YES" (case-sensitive); if none is, the first number is used. For [a: "NO", b: "YES"]
		// the result is b's E.164 form; for [a: "NO", b: null] it is a's. A null or empty list
		// gives "", and any exception, such as one from a null element, is swallowed and also
		// gives "".
		String res = "";
		try{
			if (mobileNumbers != null && mobileNumbers.size() > 0) {
				for (MobileNumber m : mobileNumbers) {
					if (m.getVerified() != null && m.getVerified().equals("YES")) {
						res = m.giveBestE164Num();
						return res;
					} 
				}
				res = mobileNumbers.get(0).giveBestE164Num();
				return res;
			}
		}catch(Exception e){
		}
		return res;
	}
	
	/**
	 * Same selection as giveVerNumber applied to emails, returning the raw email string; the
	 * result is null if the chosen entry's email is null, and "" on an empty list or an exception.
	 */
	public String giveVerEmail() {
		String res = "";
		try{
			if (emails != null && emails.size() > 0) {
				for (Email m : emails) {
					if (m.getVerified() != null && m.getVerified().equals("YES")) {
						res = m.getEmail();
						return res;
					} 
				}
				res = emails.get(0).getEmail();
				return res;
			}
		}catch(Exception e){
		}
		return res;
	}
	/**
	 * Returns null, not "", when there is no profile or photo; otherwise it returns the photo's
	 * own thumbnail choice.
	 */
	public String givePhoto(){
		if(profile!=null&&profile.getPhoto()!=null){
			return profile.getPhoto().giveBestUrlForThum();
		}
		return null;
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
	public boolean isDefaulted() {
		return defaulted;
	}
	public void setDefaulted(boolean defaulted) {
		this.defaulted = defaulted;
	}
	@Override
	public String toString() {
		return "BizCardProxy{" +
				"organizationBizCard=" + organizationBizCard +
				", contextId='" + contextId + '\'' +
				", ownerId='" + ownerId + '\'' +
				", defaulted=" + defaulted +
				", timeStamp=" + timeStamp +
				", profile=" + profile +
				", phoneNumbers=" + phoneNumbers +
				", mobileNumbers=" + mobileNumbers +
				", emails=" + emails +
				", addresses=" + addresses +
				", thirdPartyAccounts=" + thirdPartyAccounts +
				", id='" + id + '\'' +
				'}';
	}


	/**
	 * Never returns null: a missing card, profile or name gives "". The default display name wins
	 * whenever it is non-null, even if empty, and only then is the oriental name tried.
	 */
	public static String getName(BizCardProxy mBizCardProxy){
		if(mBizCardProxy==null) return "";
		if(mBizCardProxy.getProfile()==null) return "";
		if(mBizCardProxy.getProfile().getName()==null) return "";
		if(mBizCardProxy.getProfile().getName().getDefaultDisplayName()!=null) return mBizCardProxy.getProfile().getName().getDefaultDisplayName();
		if(mBizCardProxy.getProfile().getName().getOrientalName()!=null) return mBizCardProxy.getProfile().getName().getOrientalName();
		return "";
	}

	/**
	 * Same lookup as getName, starting from a profile instead of a card.
	 */
	public static String getNameFromProfile(Profile profile){
		if(profile==null) return "";
		if(profile.getName()==null) return "";
		if(profile.getName().getDefaultDisplayName()!=null) return profile.getName().getDefaultDisplayName();
		if(profile.getName().getOrientalName()!=null) return profile.getName().getOrientalName();
		return "";
	}
	//将EmployeeProxy映射为一张临时biz card
	public static BizCardProxy changeEmpToBiz(EmployeeProxy ep){
		// Copies profile, addresses, mobile numbers, third-party accounts, emails and contextId;
		// id, ownerId, phoneNumbers and timeStamp stay null, and because contextId is copied,
		// isCompanyCard follows the employee's context.
		BizCardProxy bcp = new BizCardProxy();
		bcp.setProfile(ep.getProfile());
		bcp.setAddresses(ep.getAddresses());
		bcp.setMobileNumbers(ep.getMobileNumbers());
		bcp.setThirdPartyAccounts(ep.getThirdPartyAccounts());
		bcp.setEmails(ep.getEmails());
		bcp.setContextId(ep.getContextId());

		return bcp;
	}
	//将NContactProxy映射为一张临时biz card
	public static BizCardProxy changeConToBiz(NContactProxy nc){
		// Uses the contact's own id as the card id; contextId is not copied, so isCompanyCard is
		// false for the result.
		BizCardProxy bcp = new BizCardProxy();
		bcp.setId(nc.getContactId());
		bcp.setProfile(nc.getProfile());
		bcp.setAddresses(nc.getAddresses());
		bcp.setMobileNumbers(nc.getMobileNumbers());
		bcp.setThirdPartyAccounts(nc.getThirdPartyAccounts());
		bcp.setEmails(nc.getEmails());

		return bcp;
	}
	//将ComContactProxy映射为一张临时biz card
	public static BizCardProxy changeComComToBiz(ComContactProxy nc){
		// The card id is the referenced biz card id when present, else the contact's own id, else
		// it stays null.
		BizCardProxy bcp = new BizCardProxy();
		if(nc.getRefBizCardId()!=null)
			bcp.setId(nc.getRefBizCardId());
		else if(nc.getId()!=null){
			bcp.setId(nc.getId());
		}
		bcp.setProfile(nc.getProfile());
		bcp.setAddresses(nc.getAddresses());
		bcp.setMobileNumbers(nc.getMobileNumbers());
		bcp.setThirdPartyAccounts(nc.getThirdPartyAccounts());
		bcp.setEmails(nc.getEmails());
		return bcp;
	}

	//将NContactProxy映射为一张临时biz card，id取其引用的biz card id
	public static BizCardProxy changeConToBizRef(NContactProxy nc){
		// Unlike changeConToBiz, the id comes from getRefBizCardId and is null when the contact
		// references no card.
		BizCardProxy bcp = new BizCardProxy();
		bcp.setId(nc.getRefBizCardId());
		bcp.setProfile(nc.getProfile());
		bcp.setAddresses(nc.getAddresses());
		bcp.setMobileNumbers(nc.getMobileNumbers());
		bcp.setThirdPartyAccounts(nc.getThirdPartyAccounts());
		bcp.setEmails(nc.getEmails());

		return bcp;
	}
}
