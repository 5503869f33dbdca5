/*
 * Reads contacts from the contacts provider with separate queries per contact and per kind of
 * data, and also offers the single-query ContactLoader path. getAllContactProxy lists contact ids
 * and resolves a raw contact id for each. It then assembles a LocalContactProxy whose numbers,
 * emails and addresses are matched by contact id, while the name, job, note and birthday are
 * matched by raw contact id. Row parsing for numbers, emails, addresses, names and jobs is
 * delegated to static factory methods on the entity classes. testReadAllContacts builds lighter
 * request beans holding a name and at most one number and one email per contact.
 */
package com.zalrotra.bluebean.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.Profile;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.SendUpdateRequestBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This repository class gets the data for a contact. The contact and its data,
 * is represented by the specific entity classes (eg. LocalContactProxy, MobileNumber,
 * Email, Address)
 */
public class ContactRepository {

    /**
     * Get all the contact IDs.
     *
     * @param context The context.
     * @return The list of the contact IDs.
     */
    public static java.util.List<String> getContactIDs(Context context) {
        // Queries every aggregate contact with the full column set and keeps only each _id, in the
        // provider's default order. With no contacts, the list is empty.
        List<String> contactIDs = new ArrayList<String>();

        ContentResolver cr = context.getContentResolver();
        final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                contactIDs.add(id);
            }
        }
        cursor.close();
        return contactIDs;
    }

    /**
     * Get the raw contact ID.
     *
     * @param contactsID The contact ID.
     * @param cr         The content resolver.
     * @return The raw contact ID, or an empty string if it cannot be found.
     */
    public static String getRawContactId(String contactsID,
                                         ContentResolver cr) {
        // The filter compares RawContacts.CONTACT_ID with the value passed in. The result is the
        // id of the first matching raw contact, and "" when there is none.
        String rawContactId = "";
        Cursor rawContactCur = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                null, ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactsID}, null);
        // Only the first matching raw contact is used, even when the contact aggregates several
        // raw contacts.
        if (rawContactCur.moveToFirst()) {
            rawContactId = rawContactCur.getString(rawContactCur
                    .getColumnIndex(BaseColumns._ID));
        }
        rawContactCur.close();
        return rawContactId;
    }

    /**
     * Gets all the data for a particular contact.
     *
     * @param contactId    The contact ID
     * @param rawContactId The raw contact id
     * @return The contact proxy holding the contact's data.
     * @throws NumberParseException
     */
    public static LocalContactProxy getContactFromDB(String contactId,
                                                     String rawContactId, ContentResolver cr)
            throws NumberParseException {

        // Addresses, emails and numbers are looked up by contactId. The four profile helpers
        // receive rawContactId and filter Data.RAW_CONTACT_ID with it.
        LocalContactProxy mLocalContactProxy = new LocalContactProxy();
        // ContactLoader stores a raw contact's id here, but this method stores the aggregate
        // contact id.
        mLocalContactProxy.setNativeRecordId(contactId);
        mLocalContactProxy.setAddresses(queryAddresses(contactId, cr));
        mLocalContactProxy.setEmails(queryEmails(contactId, cr));
        mLocalContactProxy.setMobileNumbers(queryMobileNumbers(contactId, cr));
        // The name, job, remark and birthday go into a separate Profile object, not directly onto
        // the proxy.
        Profile mProfile = new Profile();
        mProfile.setName(queryProfileName(rawContactId, cr));
        mProfile.setJob(queryJob(rawContactId, cr));
        mProfile.setRemarks(queryRemark(rawContactId, cr));
        mProfile.setBirthdate(queryBirthday(rawContactId, cr));
        mLocalContactProxy.setProfile(mProfile);

        return mLocalContactProxy;
    }

    private static List<MobileNumber> queryMobileNumbers(String contactId,
                                                         ContentResolver cr) throws NumberParseException {
        // Matches by the aggregate contact id, so numbers from every raw contact under this
        // contact are returned.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + " = ?", new String[]{contactId}, null);
        List<MobileNumber> numbers = new ArrayList<MobileNumber>();
        // The finally block closes the cursor even when a row fails to parse, and the
        // NumberParseException still reaches the caller.
        try {
            while (phones.moveToNext()) {
                numbers.add(MobileNumber.getNumberFromDB(phones));
            }
        } finally {
            phones.close();
        }
        return numbers;
    }

    private static List<Email> queryEmails(String contactId, ContentResolver cr) {
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
                        + " = ?", new String[]{contactId}, null);
        List<Email> emails = new ArrayList<Email>();
        // The cursor is read to its end, one Email per row, and repeated addresses are not merged.
        while (phones.moveToNext()) {
            emails.add(Email.getEmailFromDB(phones));
        }
        phones.close();
        return emails;
    }

    private static List<Address> queryAddresses(String contactId,
                                                ContentResolver cr) {

        // Only contactId is bound as a parameter. The mimetype is a fixed constant written into
        // the selection, so postal rows from every raw contact under this contact are returned.
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        ContactsContract.CommonDataKinds.StructuredPostal.DATA,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE},
                ContactsContract.Data.CONTACT_ID + "=?"
                        + " AND "
                        + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                        + "'", new String[]{contactId}, null);

        List<Address> addresses = new ArrayList<Address>();

        while (nameCur.moveToNext()) {
            addresses.add(Address
                    .getAddressFromDB(nameCur));
        }

        nameCur.close();
        return addresses;
    }

    private static ProfileName queryProfileName(String contactId,
                                                ContentResolver cr) {
        // Read name data for the raw contact

        ProfileName mProfileName = new ProfileName();

        // The value passed in is matched against RAW_CONTACT_ID, so only this one raw contact's
        // name rows are read.
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME},
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND "
                        + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        + "'", new String[]{contactId}, null);

        // Each matching row overwrites the result, so with several name rows the last one wins.
        // With none, the fresh empty ProfileName is returned.
        if (nameCur.moveToFirst()) {
            do {
                mProfileName = ProfileName.getProfileNameFromDB(nameCur);
            } while (nameCur.moveToNext());
        }

        nameCur.close();
        // 得到姓名

        return mProfileName;

    }

    private static String queryRemark(String contactId, ContentResolver cr) {

        // Read remark data for the raw contact
        String remark = "";
        Cursor photoCur = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.CommonDataKinds.Note.NOTE},
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND "
                        + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                        + "'", new String[]{contactId}, null);
        // Returns "" when there is no note row and the last note when there are several. If the
        // last row's note column is null, the result is null.
        if (photoCur.moveToFirst()) {
            do {
                remark = photoCur.getString(photoCur
                        .getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
            } while (photoCur.moveToNext());
        }
        photoCur.close();
        // 得到备注
        return remark;
    }

    private static long queryBirthday(String contactId, ContentResolver cr) {

        // Read birthday data for the raw contact
        long birth = 0;
        try {
            String[] Email_ProjectionEmail = new String[]{
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Data.DATA1,};
            // The selection filters only on the event mimetype, not on the event type, so events
            // of every type are read.
            String EventTypeStatement = ContactsContract.CommonDataKinds.Event.MIMETYPE
                    + "='"
                    + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                    + "'";

            // The value passed in is bound against the raw contact id of event rows.
            Cursor Email_curEmail = cr.query(
                    ContactsContract.Data.CONTENT_URI, Email_ProjectionEmail,
                    EventTypeStatement + " and " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                    new String[]{contactId}, null);
            // The query may return null, and in that case birth stays 0.
            if (Email_curEmail != null) {
                try {
                    while (Email_curEmail.moveToNext()) {
                        String Uuserid = null;
                        // data1 must hold a plain number for Long.parseLong. Each later non-null
                        // value replaces the earlier one. For example, "86400000" parses to that
                        // long, but date text such as "1990-01-01" throws NumberFormatException.
                        // The outer catch then prints it, and the method returns 0 or the value
                        // parsed from an earlier row.
                        if (Email_curEmail
                                .getString(Email_curEmail
                                        .getColumnIndex(ContactsContract.Data.DATA1)) != null) {
                            Uuserid = Email_curEmail
                                    .getString(Email_curEmail
                                            .getColumnIndex(ContactsContract.Data.DATA1));

                            birth = Long.parseLong(Uuserid);
                        }
                    }
                } finally {
                    // Closed in finally so that a parse failure inside the loop still releases the
                    // cursor before the outer catch runs.
                    Email_curEmail.close();
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return birth;

    }

    private static ProfileJob queryJob(String contactId, ContentResolver cr) {
        // Read organization data for the raw contact
        ProfileJob mProfileJob = new ProfileJob();
        Cursor organizations = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID,
                        ContactsContract.CommonDataKinds.Organization.DATA,
                        ContactsContract.CommonDataKinds.Organization.TITLE,
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT},
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND "
                        + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                        + "'", new String[]{contactId}, null);

        // The last organization row wins, and with none an empty ProfileJob is returned.
        if (organizations.moveToFirst()) {
            do {
                mProfileJob = ProfileJob
                        .getProfileJobFromDB(organizations);
            } while (organizations.moveToNext());
        }

        organizations.close();
        // 得到工作信息
        return mProfileJob;
    }

    /**
     * Returns the raw data for all contacts.
     *
     * @param context
     * @return the raw data for all contacts.
     * @throws NumberParseException
     */
    public static List<LocalContactProxy> getAllContactProxy(Context context)
            throws NumberParseException {

        // Makes one query for the id list, then per contact one raw-id query and seven data
        // queries. So 10 contacts cost 81 queries, while getAllContactProxyFast reads everything
        // with one query.
        ContentResolver cr = context.getContentResolver();
        List<LocalContactProxy> localContactProxies = new ArrayList<LocalContactProxy>();

        // Read the contact ids.
        List<String> contactIds = getContactIDs(context);

        if (contactIds.size() != 0) {
            for (int i = 0; i < contactIds.size(); i++) {
                // When no raw contact is found the id is "", so the four profile queries match no
                // rows and return their defaults.
                String rawContactId = getRawContactId(contactIds.get(i), cr);
                localContactProxies.add(getContactFromDB(contactIds.get(i),
                        rawContactId, cr));
            }
        }

        return localContactProxies;
    }

    public static List<LocalContactProxy> getAllContactProxyFast(Context context) {
        // Delegates to the single-query loader, whose proxies get their name, job, note and
        // birthday set directly, not through a Profile.
        return ContactLoader.LoadRedbeanContacts(context);
    }

    public static List<SendUpdateRequestBean> testReadAllContacts(Context mContext) {
        // Only the first phone and first email of each contact are taken, so each array ends up
        // with zero or one element.
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int contactIdIndex = 0;
        int nameIndex = 0;
        if (cursor.getCount() > 0) {

            //查询联系人数据
            contactIdIndex = cursor.getColumnIndex(BaseColumns._ID);
            // Phone.DISPLAY_NAME names the display_name column, which the contacts table also has.
            nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        }

        List<SendUpdateRequestBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            SendUpdateRequestBean mSendUpdateRequestBean = new SendUpdateRequestBean();
            List<String> numberStrs = new ArrayList<>();
            List<String> emailStrs = new ArrayList<>();

            //获取联系人的ID
            String contactId = cursor.getString(contactIdIndex);
            //获取联系人的姓名
            String name = cursor.getString(nameIndex);
            mSendUpdateRequestBean.setName(name);
            //查询联系人的电话号码
            Cursor phones = mContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            int phoneIndex = 0;
            // The index stays 0 when there are no rows. It is only read after moveToFirst
            // succeeds, which requires at least one row.
            if (phones.getCount() > 0) {
                phoneIndex = phones.getColumnIndex(Phone.NUMBER);
            }

            if (phones.moveToFirst()) {
                String phoneNumber = phones.getString(phoneIndex);
                numberStrs.add(phoneNumber);
            }
            phones.close();
            mSendUpdateRequestBean.setContactPhoneNumbers(numberStrs.toArray(new String[numberStrs.size()]));
            //查询联系人的邮箱
            Cursor emails = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactId}, null);
            int emailIndex = 0;
            if (emails.getCount() > 0) {
                emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            }
            if (emails.moveToFirst()) {
                String email = emails.getString(emailIndex);
                emailStrs.add(email);
            }
            emails.close();
            mSendUpdateRequestBean.setContactEmails(emailStrs.toArray(new String[emailStrs.size()]));

            list.add(mSendUpdateRequestBean);
        }
        cursor.close();

        return list;
    }

}
