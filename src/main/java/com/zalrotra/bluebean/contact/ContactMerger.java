/*
 * Matches a business card against local phone contacts by a weighted score, and merges the card's
 * fields into a chosen contact. Both card forms are first turned into a LocalContactProxy, so that
 * a single scoring path, getWeightByCompare, can compare two contacts. A name match adds 7, each
 * matching phone pair adds 18 and each matching email pair adds 12. sortBizCardProxyByWeight keeps
 * the contacts scoring above 6 and orders them with SortContract's natural ordering.
 * combineCardWithContract then writes the card's data into the local contact, drops duplicates
 * from the card's own lists, and hands the result to ContactsSync.
 */
package com.zalrotra.bluebean.contact;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactMerger {

	/**
	 * A null card becomes an empty LocalContactProxy from the no-argument constructor, so callers
	 * always get an object back instead of null.
	 */
	public static LocalContactProxy changeBcardToContact(BizCardProxy mBiz){
		if(mBiz == null) {
			return new LocalContactProxy();
		}
		return new LocalContactProxy("BizForCombine",
				mBiz.getProfile(),
				mBiz.getMobileNumbers(),
				mBiz.getEmails(),
				mBiz.getAddresses(),
				mBiz.getThirdPartyAccounts());
	}
	
	
	/**
	 * Same conversion as the BizCardProxy overload, so both card types go through the same scoring
	 * code.
	 */
	public static LocalContactProxy changeBcardToContact(NContactProxy mBiz){
		if(mBiz == null) {
			return new LocalContactProxy();
		}
		return new LocalContactProxy("BizForCombine",mBiz.getProfile(),
				mBiz.getMobileNumbers(),
				mBiz.getEmails(),
				mBiz.getAddresses(),
				mBiz.getThirdPartyAccounts());
	}
	
	/**
	 * Scores every contact against the converted card and keeps only those with a weight above 6.
	 * An empty list gives an empty result, and the input list is never reordered.
	 */
	public static List<LocalContactProxy> sortBizCardProxyByWeight(List<LocalContactProxy> contracts,BizCardProxy mBiz){
		//改变名片类型
		LocalContactProxy mBizCardProxy = changeBcardToContact(mBiz);
		List<LocalContactProxy> contractsSorted = new ArrayList<LocalContactProxy>();
		List<SortContract> contractsSort = new ArrayList<SortContract>();
		
		//权重计算
		for(int i = 0 ; i< contracts.size() ; i ++){
			int weight = getWeightByCompare(contracts.get(i),mBizCardProxy);
			
			// The threshold of 6 means one signal is enough: a name match alone (7), one shared
			// email (12) or one shared phone (18) each qualifies. For example, a name match plus
			// one phone scores 25 and is kept.
			if(weight > 6){
			SortContract mSortContract = new SortContract(weight,contracts.get(i));
			contractsSort.add(mSortContract);
			}
		}
		//排序
		Collections.sort(contractsSort);
		//遍历权重较高的集合
		for(int i = 0 ; i< contractsSort.size() ; i ++){
			// Only the contacts are returned, in the order Collections.sort gave the SortContract
			// wrappers; the weights are dropped.
			contractsSorted.add(contractsSort.get(i).getmLocalContactProxy());
		}
		return contractsSorted;
	}
	
	/**
	 * Identical to the BizCardProxy overload, except for the card type that is converted.
	 */
	public static List<LocalContactProxy> sortBizCardProxyByWeight(List<LocalContactProxy> contracts,NContactProxy mBiz){
		//改变名片类型
		LocalContactProxy mBizCardProxy = changeBcardToContact(mBiz);
		List<LocalContactProxy> contractsSorted = new ArrayList<LocalContactProxy>();
		List<SortContract> contractsSort = new ArrayList<SortContract>();
		
		//权重计算
		for(int i = 0 ; i< contracts.size() ; i ++){
			int weight = getWeightByCompare(contracts.get(i),mBizCardProxy);
			
			if(weight > 6){
			SortContract mSortContract = new SortContract(weight,contracts.get(i));
			contractsSort.add(mSortContract);
			}
		}
		//排序
		Collections.sort(contractsSort);
		//遍历权重较高的集合
		for(int i = 0 ; i< contractsSort.size() ; i ++){
			contractsSorted.add(contractsSort.get(i).getmLocalContactProxy());
		}
		return contractsSorted;
	}
	
	/**
	 * Adds up the name, phone and email scores. For example, an equal display name, one shared
	 * phone and two matching email pairs give 7 + 18 + 24 = 49. A null on either side scores 0.
	 */
	public static int getWeightByCompare(LocalContactProxy contact,LocalContactProxy bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		//一级字段
		//主页比較
		weight =  weight+compareProfile(contact.getProfile(),bizcard.getProfile());
		//手机比较
		weight =  weight+compareMobile(contact.getMobileNumbers(),bizcard.getMobileNumbers());
		//邮件比较
		weight =  weight+compareEmails(contact.getEmails(),bizcard.getEmails());
		return weight;
	}
	/*
	 * 主页比較
	 */
	public static int compareProfile(Profile contact,Profile bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		//姓名比较
		weight =  weight+compareProfileName(contact.getName(),bizcard.getName());
		
		return weight;
	}
	/*
	 *姓名比较
	 */
	public static int compareProfileName(ProfileName contact,ProfileName bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		// On the contact side the oriental name is used when the default display name is null; the
		// card side always uses its default display name. A match adds 7, otherwise 0.
		weight =  weight+(compareString(
				contact.getDefaultDisplayName() == null ?contact.getOrientalName() :contact.getDefaultDisplayName()
				,bizcard.getDefaultDisplayName()) ? 7:0);
		
		return weight;
	}
	/*
	 * 公司信息比较
	 */
	public static int compareProfileJob(ProfileJob contact,ProfileJob bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		// Title, department and organization each add 1 when they are equal and non-empty, so the
		// result ranges from 0 to 3.
		weight =  weight + (compareString(contact.getTitle(),bizcard.getTitle())?1:0);
		weight =  weight + (compareString(contact.getDepartment(),bizcard.getDepartment())?1:0);
		weight =  weight + (compareString(contact.getOrganization(),bizcard.getOrganization())?1:0);
		return weight;
	}
	/*
	 * 个人简介记录
	 */
	public static int compareProfileRemarks(String contact, String bizcard) {
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		// Equal, non-empty remarks add 2; anything else adds 0.
		weight =  weight+(compareString(contact,bizcard)?2:0);
		return weight;
	}
	
	/*
	 * 手机比较
	 */
	public static int compareMobile(List<MobileNumber> contact,List<MobileNumber> bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		//通讯录
		for(MobileNumber mtempc : contact){
			//名片
			for(MobileNumber mtempb: bizcard){
				// Every pair of numbers is tested, so repeated matches add up: two local numbers
				// that both match one card number give 36. The second test builds the full
				// international form from the card's parts, so "+44" with "7700900123" matches a
				// local "+447700900123".
				if(compareNumberString(mtempc.getE164Number() , mtempb.getE164Number())
						||compareNumberString(mtempc.getMobileNumber() , "+"+mtempb.getCountryCode()+mtempb.getMobileNumber())
						||compareNumberString(mtempc.getMobileNumber() , mtempb.getMobileNumber())
						||compareNumberString(mtempc.getInternationalNumber() , mtempb.getInternationalNumber())){
					weight =  weight+18;
				}
			}
		}
		return weight;
	}
	/*
	 * 邮件比较
	 */
	public static int compareEmails(List<Email> contact,List<Email> bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		for(Email mtempc : contact){
			for(Email mtempb: bizcard){
				// Each equal pair adds 12. The match is exact and case-sensitive, and there is no
				// trimming.
				if(compareString(mtempc.getEmail() , mtempb.getEmail())){
					weight =  weight+12;
				}
			}
		}
		return weight;
	}
	/*
	 * 地址比较
	 */
	public static int compareAddresses(List<Address> contact,List<Address> bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		for(Address mtempc : contact){
			for(Address mtempb: bizcard){
				// Any of the four line1/line2 cross-comparisons counts as a match, and each
				// matching pair of addresses adds 5.
				if(compareString(mtempc.getLine1() , mtempb.getLine1())
						|| compareString(mtempc.getLine2() , mtempb.getLine2())
						|| compareString(mtempc.getLine2() , mtempb.getLine1())
						|| compareString(mtempc.getLine1() , mtempb.getLine2()) ){
					weight =  weight+5;
				}
			}
		}
		return weight;
	}
	
	/*
	 * 第三方记录比较
	 */
	public static int compareThirdAccount(List<ThirdPartyAccount> contact,List<ThirdPartyAccount> bizcard){
		int weight = 0;
		if(null == contact || null == bizcard) {
			return weight;
		}
		for(ThirdPartyAccount mtempc : contact){
			for(ThirdPartyAccount mtempb: bizcard){
				// Each pair of equal third-party ids adds 12.
				if(compareString(mtempc.getThirdPartyId() , mtempb.getThirdPartyId())){
					weight =  weight+12;
				}
			}
		}
		return weight;
	}
	
	/*
	 * 电话比较
	 */
	public static boolean compareNumberString(String contact , String bizcard){
		if(null == contact || null == bizcard ||"".equals(contact)||"".equals(bizcard)) {
			return false;
		}
		// A doubled "++" is collapsed to "+" on both sides before the exact comparison, so
		// "++447700" equals "+447700". Spaces are kept, so "+44 7700" does not equal "+447700".
		return contact.replace("++", "+").equals(bizcard.replace("++", "+"));
	}
	
	/*
	 * 字符串比较
	 */
	public static boolean compareString(String contact , String bizcard){
		// Null or empty values never match, so two blank fields never earn weight.
		if(null == contact || null == bizcard ||"".equals(contact)||"".equals(bizcard)) {
			return false;
		}
		return contact .equals(bizcard);
	}
	
	/*
	 * 合并名片与手机通讯录
	 * 利用蓝豆的字段更新android手机通讯录
	 */
	public static LocalContactProxy combineCardWithContract(Context mContext ,LocalContactProxy mLocalContactProxy,BizCardProxy mBizCardProxy) throws RemoteException, OperationApplicationException{
		// With no card nothing changes and null is returned. With no local contact the card is
		// added as a new contact through ContactsSync, and null is returned as well.
		if(mBizCardProxy == null){
			return null;
		} else if(mLocalContactProxy == null){//新增
			ContactsSync.addContract(mBizCardProxy , mContext);
			return null;
		}else{
			// Name, photo, job and birthdate are taken from the card as they are, null included,
			// and replace the local values.
			mLocalContactProxy.getProfile().setName(mBizCardProxy.getProfile().getName());
			mLocalContactProxy.getProfile().setPhoto(mBizCardProxy.getProfile().getPhoto());
			mLocalContactProxy.getProfile().setJob(mBizCardProxy.getProfile().getJob());
			long bizBirth= mBizCardProxy.getProfile().getBirthdate();
			mLocalContactProxy.getProfile().setBirthdate(bizBirth);
			// Remarks are built as the card's remarks followed by the local ones, joined with ";".
			// Card "A" and local "B" give "A;B"; a null card remark with local "B" gives "B". The
			// fixed text is used only when both are missing.
			StringBuffer sb = new StringBuffer();
			if(mBizCardProxy.getProfile().getRemarks() == null){
				if(mLocalContactProxy.getProfile().getRemarks() == null || mLocalContactProxy.getProfile().getRemarks().isEmpty()){
					sb.append("来自于蓝豆");
				}
			}else{
				sb.append(mBizCardProxy.getProfile().getRemarks());
			}
			
			if(mLocalContactProxy.getProfile().getRemarks() != null&&mLocalContactProxy.getProfile().getRemarks().isEmpty()==false){
				sb.append(sb.length() > 0 ? ";" : "").append(mLocalContactProxy.getProfile().getRemarks());
			}
			mLocalContactProxy.getProfile().setRemarks(sb.toString());
			
			if(mLocalContactProxy.getMobileNumbers() != null){//本地联系人手机号码不为空
				// Local numbers are compared with their spaces removed. A card number counts as
				// present only when its best E164 form, also without spaces, equals one of them,
				// so a local number stored without a country prefix is not treated as the same
				// number.
				List<String> listPhoneNumber = new  ArrayList<String>();
				for(int i=0;i<mLocalContactProxy.getMobileNumbers().size();i++){
					listPhoneNumber.add(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replace(" ", ""));

				}
				if(mBizCardProxy.getMobileNumbers() != null){//名片手机号码不为空
					for(int i=0;i< mBizCardProxy.getMobileNumbers().size();i++){
						// The card number counts as present only if it equals one of the local
						// numbers.
						if (listPhoneNumber.contains(
								mBizCardProxy.getMobileNumbers().get(i).giveBestE164Num().replace(" ", ""))){
							// The match is removed from the card's own list, which changes the
							// caller's card object. Stepping i back keeps the loop from skipping
							// the element that moves into this index.
							mBizCardProxy.getMobileNumbers().remove(i);
							i--;
						}
					}
					// Only the card numbers that were not already present are appended. An empty
					// local list still takes this branch and receives all of the card numbers.
					mLocalContactProxy.getMobileNumbers().addAll(mBizCardProxy.getMobileNumbers());
				}
				
			}else{
				// When the local contact has no list at all, the card's list is assigned directly,
				// even if it is null.
				mLocalContactProxy.setMobileNumbers(mBizCardProxy.getMobileNumbers());
			}
				
			
			if(mLocalContactProxy.getEmails() != null){//本地联系人邮箱不为空
				// Emails are deduplicated by exact equality; matching card entries are removed
				// from the card list before the rest are appended.
				List<String> listEmail = new ArrayList<String>();
				for(int i=0;i<mLocalContactProxy.getEmails().size();i++){
					listEmail.add(mLocalContactProxy.getEmails().get(i).getEmail());
				}
				if(mBizCardProxy.getEmails() != null){//名片邮箱不为空
					for(int i=0;i< mBizCardProxy.getEmails().size();i++){
						if(listEmail.contains(mBizCardProxy.getEmails().get(i).getEmail())){
							mBizCardProxy.getEmails().remove(i);
							i--;
						}
					}
					mLocalContactProxy.getEmails().addAll(mBizCardProxy.getEmails());
				}
			}else{
				mLocalContactProxy.setEmails(mBizCardProxy.getEmails());
			}
			
			// Addresses are deduplicated by line1 only. Unlike phones and emails, an empty local
			// list counts as missing here, so it is replaced by the card's list.
			if(mLocalContactProxy != null && mLocalContactProxy.getAddresses() != null && mLocalContactProxy.getAddresses().size()>0){//本地联系人地址不为空
				List<String> listAddress = new ArrayList<String>();
				for(int i=0;i<mLocalContactProxy.getAddresses().size();i++){
					listAddress.add(mLocalContactProxy.getAddresses().get(i).getLine1());
				}
				if(mBizCardProxy != null && mBizCardProxy.getAddresses() != null && mBizCardProxy.getAddresses().size()>0){//名片地址不为空
					for(int i=0;i< mBizCardProxy.getAddresses().size();i++){
						if(listAddress.contains(mBizCardProxy.getAddresses().get(i).getLine1())){
							mBizCardProxy.getAddresses().remove(i);
							i--;
						}
					}
					mLocalContactProxy.getAddresses().addAll( mBizCardProxy.getAddresses());
				}
			}else{
				mLocalContactProxy.setAddresses(mBizCardProxy.getAddresses());//本地联系人无地址时使用名片地址
			}
			// The merged contact is written back under its native record id. RemoteException and
			// OperationApplicationException from the update reach the caller.
			ContactsSync.updateContact(mLocalContactProxy , mContext,mLocalContactProxy.getNativeRecordId());
			return mLocalContactProxy;
		}
		
	}
	
    /**
     * Older scoring: a display-name match adds 7, plus at most 18 for each local number, because
     * the inner loop stops at the first card number that matches.
     */
    @Deprecated
	public static int getTotalByCompare(LocalContactProxy mLocalContactProxy,BizCardProxy mBizCardProxy){
		int total = 0;
		if(null == mLocalContactProxy || null == mBizCardProxy) {
			return total;
		}
		total = total + compareDisplayName(mLocalContactProxy,mBizCardProxy);
		total = total + compareMobileNumbers(mLocalContactProxy,mBizCardProxy);
		return total;
	}

    @Deprecated
	private static int compareDisplayName(LocalContactProxy mLocalContactProxy,BizCardProxy mBizCardProxy){
		// Both default display names must be non-null and exactly equal. There is no oriental-name
		// fallback and no check for empty strings.
		return (mLocalContactProxy.getProfile() != null && 
				mLocalContactProxy.getProfile().getName() != null &&
				mLocalContactProxy.getProfile().getName().getDefaultDisplayName()!= null&&
				mBizCardProxy.getProfile() != null && 
				mBizCardProxy.getProfile().getName() != null &&
				mBizCardProxy.getProfile().getName().getDefaultDisplayName() != null &&
                mBizCardProxy.getProfile().getName().getDefaultDisplayName().equals(mLocalContactProxy.getProfile().getName().getDefaultDisplayName()))?7:0;		
	}

    @Deprecated
	private static int compareMobileNumbers(LocalContactProxy mLocalContactProxy,BizCardProxy mBizCardProxy){
		int numberTotal = 0;
		if(mLocalContactProxy.getMobileNumbers() == null||mLocalContactProxy.getMobileNumbers().size()==0){
			return numberTotal;
		}
		if(mBizCardProxy.getMobileNumbers() == null||mBizCardProxy.getMobileNumbers().size()==0){
			return numberTotal;
		}

		for(int i=0;i<mLocalContactProxy.getMobileNumbers().size();i++){
			for(int j=0;j<mBizCardProxy.getMobileNumbers().size();j++){

				// Only the first branch whose prefix test holds is checked for a pair. Here both
				// numbers carry "+", so the local number is compared to the card's best E164 form,
				// with spaces removed on both sides.
				if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replace("++", "+").startsWith("+")
						&& mBizCardProxy.getMobileNumbers().get(j).giveBestE164Num().replace("++", "+").startsWith("+")){
					if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replaceAll(" ", "")
							.equals(mBizCardProxy.getMobileNumbers().get(j).giveBestE164Num().replaceAll(" ", ""))){
						numberTotal = numberTotal +18;
						break;
					}
				}else if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replace("++", "+").startsWith("+")
						&& mBizCardProxy.getMobileNumbers().get(j).getMobileNumber().replace("++", "+").startsWith("+") == false){
					// The local number has "+" but the card's raw number does not, so the card's
					// best E164 form is used. Without a country code the comparison is made
					// against "", which a number starting with "+" never equals.
					if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replaceAll(" ", "")
							.equals(mBizCardProxy.getMobileNumbers().get(j).getCountryCode() == null ? "":(mBizCardProxy.getMobileNumbers().get(j).giveBestE164Num().replaceAll(" ", "")))){
						numberTotal = numberTotal +18;
						break;
					}
				}else if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replace("++", "+").startsWith("+") == false
						&& mBizCardProxy.getMobileNumbers().get(j).giveBestE164Num().replace("++", "+").startsWith("+")){
					// The local number has no "+" while the card's E164 form has one, so the two
					// raw numbers are compared with spaces removed.
					if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replaceAll(" ", "")
							.equals(mBizCardProxy.getMobileNumbers().get(j).getMobileNumber().replaceAll(" ", ""))){
						numberTotal = numberTotal +18;
						break;
					}
				}else if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replace("++", "+").startsWith("+") == false
						&& mBizCardProxy.getMobileNumbers().get(j).getMobileNumber().replace("++", "+").startsWith("+") == false){
					// Neither number has "+", so the raw numbers are compared with spaces removed.
					if(mLocalContactProxy.getMobileNumbers().get(i).getMobileNumber().replaceAll(" ", "")
							.equals(mBizCardProxy.getMobileNumbers().get(j).getMobileNumber().replaceAll(" ", ""))){
						numberTotal = numberTotal +18;
						break;
					}
				}		
			}
		}
		return numberTotal;
	}

}
