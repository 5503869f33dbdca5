/*
 * Holds a contact record as a document bean: identity, ownership, connection state and lists of
 * profile details, held in public fields with an accessor pair for each. Both constructors stamp
 * the inherited cbDocType with the runtime class name. The static helpers getName and ChangeComCom
 * use no shared state: getName picks a display name from the profile, and ChangeComCom builds an
 * instance from a ComContactProxy. giveThirdType maps a third-party account's type id to a display
 * label. It uses two string arrays that are read from resources once and then kept in static
 * fields shared by every caller.
 */
package com.zalrotra.bluebean.entity.clash;

import android.content.Context;
import android.text.TextUtils;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.AutoTimeStamp;
import com.zalrotra.bluebean.entity.DocBean;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.TelephoneNumber;
import com.zalrotra.bluebean.entity.ThirdPartyAccount;

import java.io.Serializable;
import java.util.List;

public class NContactProxy extends DocBean implements Serializable {
    /**
     * Stamps the inherited cbDocType with getClass().getName(), so an instance of a subclass
     * records the subclass name rather than this one.
     */
    public NContactProxy(){
        super();
        super.cbDocType = this.getClass().getName();
    }
    public NContactProxy(String nickName, String contactId, String channelId, String refBizCardId,
                         boolean isUser, int connectionStatus, String deviceContactId, String nativeRecordId, String ownerId,
                         List<String> groups, AutoTimeStamp timeStamp, Profile profile, List<MobileNumber> mobileNumbers,
                         List<TelephoneNumber> phoneNumbers, List<Email> emails, List<Address> addresses, List<ThirdPartyAccount> thirdPartyAccounts,
                         String id, String uId) {
        // Assigns every field from the arguments except isPublic and isEnterprise, which stay
        // false; connectionStatus takes the argument instead of its -2 default.
        super();
        this.nickName = nickName;
        this.contactId = contactId;
        this.channelId = channelId;
        this.refBizCardId = refBizCardId;
        this.isUser = isUser;
        this.connectionStatus = connectionStatus;
        this.deviceContactId = deviceContactId;
        this.nativeRecordId = nativeRecordId;
        this.ownerId = ownerId;
        this.groups = groups;
        this.timeStamp = timeStamp;
        this.profile = profile;
        this.mobileNumbers = mobileNumbers;
        this.phoneNumbers = phoneNumbers;
        this.emails = emails;
        this.addresses = addresses;
        this.thirdPartyAccounts = thirdPartyAccounts;
        this.id = id;
        this.uId = uId;
        // Runs after super() and the field copies, so it replaces whatever cbDocType the base
        // constructor left.
        super.cbDocType = this.getClass().getName();
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;

    }

    /**
     * Neither constructor takes isPublic or isEnterprise, so they change only through these
     * accessors or the public fields.
     */
    public boolean isIsEnterprise() {
        return isEnterprise;
    }

    public void setIsEnterprise(boolean enterprise) {
        isEnterprise = enterprise;
    }

    /**
     * Includes the inherited cbDocType and cbSearchId but leaves out isPublic and isEnterprise.
     */
    @Override
    public String toString() {
        return "NContactProxy{" +
                "nickName='" + nickName + '\'' +
                ", contactId='" + contactId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", refBizCardId='" + refBizCardId + '\'' +
                ", isUser=" + isUser +
                ", connectionStatus=" + connectionStatus +
                ", deviceContactId='" + deviceContactId + '\'' +
                ", nativeRecordId='" + nativeRecordId + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", groups=" + groups +
                ", timeStamp=" + timeStamp +
                ", profile=" + profile +
                ", mobileNumbers=" + mobileNumbers +
                ", phoneNumbers=" + phoneNumbers +
                ", emails=" + emails +
                ", addresses=" + addresses +
                ", thirdPartyAccounts=" + thirdPartyAccounts +
                ", id='" + id + '\'' +
                ", cbDocType='" + cbDocType + '\'' +
                ", cbSearchId='" + cbSearchId + '\'' +
                ", uId='" + uId + '\'' +
                '}';
    }

    /**
     * Never returns null: a null proxy, profile or name yields an empty string. For example, a
     * name with no default display name but with an oriental name returns the oriental name, and a
     * name with neither returns the empty string.
     */
    public static String getName(NContactProxy mContactProxy) {
        String name = "";
        if (mContactProxy == null) {
            return name;
        }
        if (mContactProxy.getProfile() == null) {
            return name;
        }
        if (mContactProxy.getProfile().getName() == null) {
            return name;
        }
        // When both names are set, the default display name wins over the oriental name.
        if (mContactProxy.getProfile().getName().getDefaultDisplayName() != null) {
            name = mContactProxy.getProfile().getName().getDefaultDisplayName();
            return name;
        }
        if (mContactProxy.getProfile().getName().getOrientalName() != null) {
            name = mContactProxy.getProfile().getName().getOrientalName();
            return name;
        }
        return name;
    }

//  一个联系人只能处于某一个状态
    public static final int NOT_CONNECTED = 0;
    /**
     * These are the values meant for connectionStatus, but setConnectionStatus accepts any int, so
     * nothing here checks a status against this list.
     */
    public static final int RECEIVED_CONNECTION_REQUEST = 1;
    public static final int SENT_CONNECTION_REQUEST = 2;
    public static final int CONNECTED = 3;
    public static final int NEED_UPDATE = 4;
    public static final int NEED_WRITTEN = 5;
    /**
     * Declared ahead of SENT_UPDATE but numerically after it; all ten codes, -1 and 0 through 8,
     * are distinct.
     */
    public static final int HE_OR_SHE_HAS_UPDATE = 7;
    public static final int SENT_UPDATE = 6;
    public static final int RECEIVED_UPDATE = 8;
    public static final int NOT_CONNECTED_NO_EXCHANGE = -1;

    /**
     * Fields are public, so code can read or write them directly as well as through the accessors;
     * both paths reach the same storage.
     */
    public String nickName;
    public String contactId;
    public String channelId;
    public String refBizCardId;
    public boolean isUser;
    /**
     * Starts at -2, which matches none of the status constants, so a bean built by the no-argument
     * constructor can be told apart from one given a real status.
     */
    public int connectionStatus = -2;
    public String deviceContactId;
    public String nativeRecordId;
    public String ownerId;
    /**
     * Lists and nested objects are held as the references passed in and may be null; getName
     * guards profile and its name, but the accessors return whatever is stored.
     */
    public List<String> groups;
    public AutoTimeStamp timeStamp;
    public Profile profile;
    public List<MobileNumber> mobileNumbers;
    public List<TelephoneNumber> phoneNumbers;
    public List<Email> emails;
    public List<Address> addresses;
    public List<ThirdPartyAccount> thirdPartyAccounts;
    public boolean isPublic;
    /**
     * ChangeComCom fills id with the same contact id that goes into contactId.
     */
    public String id;
    public boolean isEnterprise;
    public String uId;

    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getuId() {
        return uId;
    }
    public void setuId(String uId) {
        this.uId = uId;
    }
    public String getContactId() {
        return contactId;
    }
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
    public String getChannelId() {
        return channelId;
    }
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
    public String getRefBizCardId() {
        return refBizCardId;
    }
    public void setRefBizCardId(String refBizCardId) {
        this.refBizCardId = refBizCardId;
    }
    public boolean isUser() {
        return isUser;
    }
    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }
    public int getConnectionStatus() {
        return connectionStatus;
    }
    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
    public String getDeviceContactId() {
        return deviceContactId;
    }
    public void setDeviceContactId(String deviceContactId) {
        this.deviceContactId = deviceContactId;
    }
    public String getNativeRecordId() {
        return nativeRecordId;
    }
    public void setNativeRecordId(String nativeRecordId) {
        this.nativeRecordId = nativeRecordId;
    }
    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
    public List<String> getGroups() {
        return groups;
    }
    public void setGroups(List<String> groups) {
        this.groups = groups;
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
     * Builds a new proxy through the full constructor: nickName and timeStamp become null, isUser
     * becomes false, and both contactId and id take the source's contact id. contactf must not be
     * null, or the first getter call throws NullPointerException.
     */
    public static NContactProxy ChangeComCom(ComContactProxy contactf){
        NContactProxy contactl =new NContactProxy(null,
                contactf.getContactId(), contactf.getChannelId(), contactf.getRefBizCardId(),
                false, contactf.getConnectionStatus(), contactf.getDeviceContactId(),
                contactf.getNativeRecordId(), contactf.getOwnerId(), contactf.getGroups(),
                null, contactf.getProfile(), contactf.getMobileNumbers(), contactf.getPhoneNumbers(),
                contactf.getEmails(), contactf.getAddresses(), contactf.getThirdPartyAccounts(),
                contactf.getContactId(),contactf.getuId());
        return contactl;
    }
    /**
     * Loaded on the first call of giveThirdType and then kept for the life of the class. The two
     * arrays are compared by matching index, and each needs at least seven entries for the checks
     * below.
     */
    static  String[] accountkeyType ;
    static  String[] accountkeyTypeUs;
    /**
     * Returns null for a null account. Otherwise it returns a display label for the account's type
     * id, and it may rewrite that id on the account first.
     */
    public  static String giveThirdType(ThirdPartyAccount tpa,Context mContext){
        String thirdType=null;
        // The arrays load before the null check on tpa, so on the first call mContext must be
        // usable even when tpa is null.
        if(accountkeyType== null) {
            accountkeyType = mContext.getResources().getStringArray(R.array.account_key_type);
        }
        if(accountkeyTypeUs== null) {
            accountkeyTypeUs = mContext.getResources().getStringArray(R.array.account_key_type_us);
        }
        if(tpa == null){
            return null;
        }
        String typeAcount =tpa.getThirdPartyTypeId();
        // A null or empty type id is replaced in place on tpa by accountkeyTypeUs[0], which then
        // matches the first check and yields the undefined label.
        if(typeAcount==null || TextUtils.isEmpty(typeAcount)){
            tpa.setThirdPartyTypeId(  accountkeyTypeUs[0]);
        }
        typeAcount = tpa.getThirdPartyTypeId();
        // Index 0 of either array maps to the localized HSTR_UNDEFINED string rather than to an
        // array entry.
        if(typeAcount.equals(accountkeyType[0]) || typeAcount.equals(accountkeyTypeUs[0])){
            thirdType = mContext.getString(R.string.HSTR_UNDEFINED);
            return thirdType;
        } if(typeAcount.equals(accountkeyType[1]) || typeAcount.equals(accountkeyTypeUs[1]) ){
            thirdType= accountkeyType[1];
            return thirdType;
        }
        if( typeAcount.equals(accountkeyType[2] ) || typeAcount.equals(accountkeyTypeUs[2]) ){
            thirdType= accountkeyType[2];
            return thirdType;
        }
        if(typeAcount.equals(accountkeyType[3] ) || typeAcount.equals(accountkeyTypeUs[3])  ){
            thirdType= accountkeyType[3];
            return thirdType;
        }
        if(typeAcount.equals(  accountkeyType[4] ) || typeAcount.equals(accountkeyTypeUs[4]) ){
            thirdType= accountkeyType[4];
            return thirdType;
        }
        if(typeAcount.equals( accountkeyType[5]  ) || typeAcount.equals(accountkeyTypeUs[5]) ){
            thirdType= accountkeyType[5];
            return thirdType;
        }
        if(typeAcount.equals( accountkeyType[6]  ) || typeAcount.equals(accountkeyTypeUs[6]) ){
            thirdType= accountkeyType[6];
            return thirdType;
        }
        // An unmatched id is rewritten on tpa to accountkeyTypeUs[0], so later calls on the same
        // account take the index 0 branch; the undefined label is returned now as well.
        tpa.setThirdPartyTypeId(  accountkeyTypeUs[0] );
        thirdType =  mContext.getString(R.string.HSTR_UNDEFINED) ;
        return thirdType;
    }
}
