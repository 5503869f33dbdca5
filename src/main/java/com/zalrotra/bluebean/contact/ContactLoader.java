/*
 * Turns the device's contacts into LocalContactProxy objects using a single provider query.
 * LoadRedbeanContacts builds a projection from buildColumnToFetch, queries the raw-contacts entity
 * view ordered by contact id, and passes the cursor to extractContact. extractContact walks the
 * rows, merges consecutive rows that share a contact id into one proxy, and sends each row by
 * mimetype to a build helper that reads the generic data columns. The helpers read the cursor's
 * current row, so they must be called while the cursor sits on the row being handled. The three
 * type-name methods map provider type codes to lowercase labels.
 */
package com.zalrotra.bluebean.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 极速加载通讯联系人
 */
public class ContactLoader {

    /**
     * Ascending contact-id order is what lets extractContact group rows: each contact's rows
     * arrive together, so a change of id marks the end of one contact. extractContact also closes
     * the cursor, so the caller gets only the list back.
     */
    public static List<LocalContactProxy> LoadRedbeanContacts(Context mContext) {
        HashSet<String> columnsToFetch = buildColumnToFetch();
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.RawContactsEntity.CONTENT_URI,
                columnsToFetch.toArray(new String[]{}), null, null,
                ContactsContract.RawContacts.CONTACT_ID + " ASC");
        return extractContact(cursor, mContext);
    }

    /**
     * Looks the column up by name on the cursor's current row, so the caller must already have
     * moved the cursor onto a row.
     */
    public static String getColumnValue(Cursor cc, String cname) {
        int i = cc.getColumnIndex(cname);
        String cvalue = cc.getString(i);
        return cvalue;
    }

    /**
     * Appends every column name followed by a separator. For example, columns _id and data1 give
     * "_id;data1;", and a cursor with no columns gives an empty string.
     */
    public static String getCursorColumnNames(Cursor cursor) {
        int count = cursor.getColumnCount();
        StringBuffer cnamesBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String cname = cursor.getColumnName(i);
            cnamesBuffer.append(cname).append(";");
        }
        return cnamesBuffer.toString();

    }

    /**
     * Consumes and closes the cursor. A null cursor yields an empty list, and so does a cursor
     * with no rows, because the list is only filled inside the row-count check.
     */
    public static List<LocalContactProxy> extractContact(Cursor cursor, Context mContext) {

        if (cursor == null) {
            return new ArrayList<LocalContactProxy>();
        }

        // oldContactId holds the contact id of the proxy being filled, and newContact tells the
        // loop that the next accepted row must start a fresh proxy.
        String contactId = "", rawId = "", oldContactId = "";
        boolean newContact = true;

        int colContactId = cursor
                .getColumnIndex("contact_id");
        int colRawContactId = cursor
                .getColumnIndex("_id");
        int colMimetype = cursor.getColumnIndex("mimetype");
        // The data columns are shared by every mimetype and only their meaning changes. So the
        // name, note and birthday all read the same data1 index, and the row's mimetype later
        // decides which of them applies.
        int colDisplayName = cursor.getColumnIndex("data1");
        int colNote = cursor.getColumnIndex("data1");
        cursor.getColumnIndex("data1");
        int colBirthday = cursor.getColumnIndex("data1");
        int colEventType = cursor.getColumnIndex("data2");

        LocalContactProxy mLocalContactProxy = null;

        List<LocalContactProxy> localContactProxies = new ArrayList<LocalContactProxy>();
        if (cursor.getCount() > 0) {
            // Created before the loop so the final add after the loop always has an object. If
            // every row is skipped as deleted or id-less, this empty proxy becomes the list's only
            // element.
            mLocalContactProxy = new LocalContactProxy();
            // DB cursor rawData
            while (cursor.moveToNext()) {

                // If reading fails, contactId and rawId keep the previous row's values, because
                // they are declared outside the loop.
                try {
                    contactId = cursor.getString(colContactId);
                    rawId = cursor.getString(colRawContactId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Rows of raw contacts flagged as deleted are dropped before they can affect
                    // grouping. If the column lookup throws, the exception is printed and the row
                    // is kept.
                    int delete = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.DELETED));
                    if (delete == 1) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (contactId == null || contactId.isEmpty()) {
                    // this is a wrong data item, the contact ID is null or empty
                    continue;
                }

                // Seeds the tracker on the first row, or whenever none has been recorded yet, so
                // the first accepted row never flushes a proxy before any data is added to it.
                if ((cursor.getPosition() == 0) || ((oldContactId == null || oldContactId.isEmpty()))) {
                    oldContactId = contactId;
                }

                // A changed id means the previous contact's rows are complete. Trace with rows
                // whose ids are 5, 5, 7: the proxy for 5 is added when the first 7 arrives, then a
                // new proxy starts for 7, and that one is added after the loop.
                if (!oldContactId.equals(contactId)) {
                    localContactProxies.add(mLocalContactProxy);
                    newContact = true;
                    oldContactId = contactId;
                }

                if (newContact) {
                    newContact = false;
                    mLocalContactProxy = new LocalContactProxy();
                    // The proxy keeps the _id of the first accepted row of its contact. Later rows
                    // of the same contact merge into it, even when they come from other raw
                    // contacts.
                    mLocalContactProxy.setNativeRecordId(rawId);
                }

                String mimetype = "";
                try {
                    mimetype = cursor.getString(colMimetype);
                } catch (Exception e) {
                    mimetype = "";
                    e.printStackTrace();
                }

                // Rows with no mimetype add nothing.
                if (mimetype == null || mimetype.isEmpty()) {

                    continue;
                }

                if (mLocalContactProxy == null) {
                    mLocalContactProxy = new LocalContactProxy();
                }

                // For name rows, the structured parts come from buildProfileName, and then data1
                // replaces both the default display name and the oriental name.
                if (mimetype.equals("vnd.android.cursor.item/name")) {
                    ProfileName mProfileName = buildProfileName(cursor);
                    mProfileName.setDefaultDisplayName(cursor.getString(colDisplayName));
                    mProfileName.setOrientalName(cursor.getString(colDisplayName));
                    mLocalContactProxy.setName(mProfileName);

                } else if (mimetype
                        .equals("vnd.android.cursor.item/phone_v2")) {
                    // Phone, email and address rows append, so a contact can hold several of each.
                    // Name, job, note, birthday and photo rows replace earlier values, so the last
                    // such row wins.
                    mLocalContactProxy.addNumber(buildMobileNumber(cursor));

                } else if (mimetype
                        .equals("vnd.android.cursor.item/email_v2")) {
                    mLocalContactProxy.addEmail(buildEmail(cursor));

                } else if (mimetype
                        .equals("vnd.android.cursor.item/postal-address_v2")) {
                    mLocalContactProxy.addAddress(buildAddress(cursor));


                } else if (mimetype
                        .equals("vnd.android.cursor.item/organization")) {
                    ProfileJob mProfileJob = buildJob(cursor);
                    mLocalContactProxy.setJob(mProfileJob);
                } else if (mimetype
                        .equals("vnd.android.cursor.item/note")) {
                    mLocalContactProxy.setRemark(cursor
                            .getString(colNote));

                } else if (mimetype
                        .equals("vnd.android.cursor.item/contact_event")) {
                    // data2 carries the event type, so only birthday events are kept and other
                    // events are ignored. The data1 text is converted by DateUtils.datestrTolong.
                    if (Event.TYPE_BIRTHDAY == cursor.getInt(colEventType)) {
                        mLocalContactProxy.setBirthday(DateUtils.datestrTolong(cursor.getString(colBirthday)));
                    }
                } else if (mimetype
                        .equals("vnd.android.cursor.item/photo")) {
                    // The photo is recorded as the contact's content URI, not as image bytes.
                    ProfilePhoto mProfilePhoto = buildPhoto(contactId);
                    mLocalContactProxy.setPhoto(mProfilePhoto);
                }

                // Also recorded after a row is handled, so the next row compares against the last
                // contact it read.
                oldContactId = contactId;

            }

            // Adds the contact that is still open when the rows run out, since the id-change check
            // above only adds a proxy when a later contact begins.
            localContactProxies.add(mLocalContactProxy);
        }

        try {
            // The close is guarded so that a failure while closing still returns the collected
            // list.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localContactProxies;

    }

    /**
     * The set removes repeated names such as data1 and _id, which are added several times, so the
     * projection holds each column once. A HashSet has no fixed iteration order, which is why
     * every reader looks columns up by name and never by position.
     */
    public static HashSet<String> buildColumnToFetch() {
        HashSet<String> columnsToFetch = new HashSet<String>();

        // raw
        columnsToFetch
                .add(ContactsContract.RawContacts.CONTACT_ID);
        columnsToFetch
                .add(ContactsContract.RawContacts.Entity._ID);
        columnsToFetch
                .add(ContactsContract.RawContacts.Entity.MIMETYPE);

        columnsToFetch
                .add(ContactsContract.RawContacts.ACCOUNT_TYPE);
        columnsToFetch
                .add(ContactsContract.RawContacts.ACCOUNT_NAME);

        // name
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA1);
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA3);
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA2);
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA5);
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA4);
        columnsToFetch
                .add(ContactsContract.Contacts.Data.DATA6);

        // number
        columnsToFetch.add(Phone.NUMBER);
        columnsToFetch.add(Phone._ID);
        columnsToFetch.add(Phone.NUMBER);
        columnsToFetch.add(Phone.TYPE);

        // email
        columnsToFetch.add(CommonDataKinds.Email._ID);
        columnsToFetch.add(CommonDataKinds.Email.DATA);
        columnsToFetch.add(CommonDataKinds.Email.TYPE);

        // address
        columnsToFetch
                .add(ContactsContract.Data._ID);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
        columnsToFetch
                .add(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);

        // job
        columnsToFetch
                .add(ContactsContract.Data._ID);
        columnsToFetch
                .add(ContactsContract.Data.DATA2);
        columnsToFetch
                .add(ContactsContract.Data.DATA5);
        columnsToFetch
                .add(ContactsContract.Data.DATA1);
        columnsToFetch
                .add(ContactsContract.Data.DATA4);

        // Note
        columnsToFetch
                .add(ContactsContract.Data.DATA1);

        // Birthday
        columnsToFetch
                .add(Event.TYPE);

        // photo
        columnsToFetch
                .add(ContactsContract.Data._ID);

        // Needed by the deleted-row check in extractContact, which looks this column up on every
        // row.
        columnsToFetch
                .add(ContactsContract.RawContacts.DELETED);

        return columnsToFetch;

    }


    /**
     * Organization rows keep the company in data1, the title in data4 and the department in data5.
     * A null cursor gives an empty ProfileJob.
     */
    private static ProfileJob buildJob(Cursor cursor) {
        ProfileJob organization = new ProfileJob();
        if (cursor != null) {
            organization
                    .setDepartment(cursor
                            .getString(cursor
                                    .getColumnIndex("data5")));
            organization
                    .setOrganization(cursor
                            .getString(cursor
                                    .getColumnIndex("data1")));
            organization.setTitle(cursor.getString(cursor
                    .getColumnIndex("data4")));

        }
        return organization;
    }


    /**
     * Line2 takes data1, the formatted address, and Line1 takes data4, the street. The type code
     * in data2 is turned into a label first.
     */
    private static Address buildAddress(Cursor cursor) {
        Address address = new Address();
        if (cursor != null) {
            address.setType(addressTypeName(cursor.getInt(cursor
                    .getColumnIndex("data2"))));
            address.setLine2(cursor.getString(cursor
                    .getColumnIndex("data1")));
            address.setLine1(cursor.getString(cursor
                    .getColumnIndex("data4")));

        }
        return address;
    }

    /**
     * Only the home and work codes get their own label. Custom, other and any unknown code all map
     * to "other".
     */
    private static String addressTypeName(int type) {
        String name = "other";
        switch (type) {
            case CommonDataKinds.StructuredPostal.TYPE_HOME:
                name = "home";
                break;
            case CommonDataKinds.StructuredPostal.TYPE_WORK:
                name = "work";
                break;
        }
        return name;
    }

    /**
     * Follows the structured-name layout: data2 is the given name, data3 the family name, data4
     * the prefix and data5 the middle name. Any of them may be null.
     */
    private static ProfileName buildProfileName(Cursor cursor) {
        ProfileName mProfileName = new ProfileName();
        if (cursor != null) {

            String familyName = cursor.getString(cursor
                    .getColumnIndex("data3"));
            String givenName = cursor.getString(cursor
                    .getColumnIndex("data2"));
            String middleName = cursor.getString(cursor
                    .getColumnIndex("data5"));
            String honorificPrefix = cursor.getString(cursor
                    .getColumnIndex("data4"));
            cursor.getString(cursor
                    .getColumnIndex("data6"));
            // getString返回null时，显示NULL要改成空值
            StringBuffer formatted = new StringBuffer("");
            if (honorificPrefix != null) {
                formatted.append(honorificPrefix + " ");
            }
            if (givenName != null) {
                formatted.append(givenName + " ");
            }
            if (middleName != null) {
                formatted.append(middleName + " ");
            }
            if (familyName != null) {
                formatted.append(familyName);
            }

            mProfileName.setFirstName(familyName);
            mProfileName.setLastName(givenName);
            mProfileName.setMiddleName(middleName);
            // The given name is only a provisional display name, because extractContact overwrites
            // it with data1 right after this returns.
            mProfileName.setDefaultDisplayName(givenName);
        }
        return mProfileName;
    }

    /**
     * Phone rows keep the number in data1 and the type code in data2. For example, a data2 equal
     * to TYPE_MOBILE yields the label "mobile".
     */
    private static MobileNumber buildMobileNumber(Cursor cursor) {
        MobileNumber mobileNumber = new MobileNumber();
        if (cursor != null) {
            mobileNumber.setMobileNumber(cursor.getString(cursor
                    .getColumnIndex("data1")));
            mobileNumber.setType(phoneTypeName(cursor.getInt(cursor
                    .getColumnIndex("data2"))));

        }
        return mobileNumber;
    }

    /**
     * Uses the same layout as phones: the address is in data1 and the type code is in data2.
     */
    private static Email buildEmail(Cursor cursor) {
        Email email = new Email();
        if (cursor != null) {
            email.setEmail(cursor.getString(cursor
                    .getColumnIndex("data1")));
            email.setType(emailTypeName(cursor.getInt(cursor
                    .getColumnIndex("data2"))));
        }

        return email;

    }

    /**
     * For example, contact id "42" gives Contacts.CONTENT_URI with /42 appended. A null or empty
     * id leaves the URL unset, and a non-numeric id makes Long.valueOf throw
     * NumberFormatException.
     */
    private static ProfilePhoto buildPhoto(String contactId) {
        ProfilePhoto mProfilePhoto = new ProfilePhoto();
        if (contactId != null && !contactId.isEmpty()) {

            Uri person = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    Long.valueOf(contactId));

            mProfilePhoto.setUrlOrigin(person.toString());
        }

        return mProfilePhoto;
    }

    /**
     * A code with no case here, such as TYPE_MAIN, falls back to "other". TYPE_OTHER maps to the
     * same label explicitly.
     */
    private static String phoneTypeName(int value) {
        String name = "other";
        switch (value) {
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                name = "custom";
                break;
            case CommonDataKinds.Phone.TYPE_HOME:
                name = "home";
                break;
            case CommonDataKinds.Phone.TYPE_MOBILE:
                name = "mobile";
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
                name = "work";
                break;
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
                name = "work fax";
                break;
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
                name = "home fax";
                break;
            case CommonDataKinds.Phone.TYPE_PAGER:
                name = "pager";
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
                name = "other";
                break;
            case CommonDataKinds.Phone.TYPE_CALLBACK:
                name = "callback";
                break;
            case CommonDataKinds.Phone.TYPE_CAR:
                name = "car";
                break;
            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                name = "company main";
                break;
            case CommonDataKinds.Phone.TYPE_ISDN:
                name = "isdn";
                break;
            case CommonDataKinds.Phone.TYPE_OTHER_FAX:
                name = "other fax";
                break;
            case CommonDataKinds.Phone.TYPE_RADIO:
                name = "radio";
                break;
            case CommonDataKinds.Phone.TYPE_TELEX:
                name = "telex";
                break;
            case CommonDataKinds.Phone.TYPE_TTY_TDD:
                name = "tty tdd";
                break;
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                name = "work mobile";
                break;
            case CommonDataKinds.Phone.TYPE_WORK_PAGER:
                name = "work pager";
                break;
            case CommonDataKinds.Phone.TYPE_ASSISTANT:
                name = "assistant";
                break;
            case CommonDataKinds.Phone.TYPE_MMS:
                name = "mms";
                break;
        }
        return name;
    }

    /**
     * Any code without a case, including unknown ones, falls back to "other".
     */
    private static String emailTypeName(int value) {
        String name = "other";
        switch (value) {
            case CommonDataKinds.Email.TYPE_CUSTOM:
                name = "custom";
                break;
            case CommonDataKinds.Email.TYPE_HOME:
                name = "home";
                break;
            case CommonDataKinds.Email.TYPE_WORK:
                name = "work";
                break;
            case CommonDataKinds.Email.TYPE_MOBILE:
                name = "mobile";
                break;
            case CommonDataKinds.Email.TYPE_OTHER:
                name = "other";
                break;
        }
        return name;
    }


}
