/*
 * Writes contact data into the Android contacts provider by collecting ContentProviderOperation
 * objects in one list and handing that list to ContentResolver.applyBatch. addContract creates a
 * new raw contact. Its first operation inserts the raw contact, and every data row after it links
 * back through back reference index 0. A private add helper appends each row only when the card
 * proxy has that field. updateContact edits an existing raw contact whose id is passed as a
 * string: phones, emails, addresses and job are replaced by a delete followed by fresh inserts,
 * while name, birthday and remarks are updated in place. The ops list passed between the helpers
 * is the only thing they build together, and nothing is written until the batch is applied.
 */
package com.zalrotra.bluebean.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.squareup.picasso.Picasso;
import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.config.AppContext;
import com.zalrotra.bluebean.entity.Address;
import com.zalrotra.bluebean.entity.BizCardProxy;
import com.zalrotra.bluebean.entity.Email;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MobileNumber;
import com.zalrotra.bluebean.entity.ProfileJob;
import com.zalrotra.bluebean.entity.ProfileName;
import com.zalrotra.bluebean.entity.ProfilePhoto;
import com.zalrotra.bluebean.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// this class is util to write local contacts 
public class ContactsSync {

	/**
	 * add contract to local
	 * @param  cardProxy
	 * @return message describing the result
	 */
	public static String addContract(BizCardProxy cardProxy, Context context) {
		// Builds the whole contact as one batch and returns a localized message instead of
		// throwing: the no-result string for a null proxy, the add-success string when applyBatch
		// completes, and the write-error string when applyBatch throws RemoteException or
		// OperationApplicationException.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		Uri uri = RawContacts.CONTENT_URI;
		// This raw contact insert has to stay at index 0 of ops. Every helper links its data row
		// with withValueBackReference(..., 0), which takes RAW_CONTACT_ID from the id this first
		// insert yields when the batch runs, so putting anything ahead of it would attach the rows
		// to the wrong result.
		ContentProviderOperation op = ContentProviderOperation.newInsert(uri)
				.withValue(RawContacts.ACCOUNT_NAME, null).build();
		// Building an add operation using the Content Resolver and the merges content values
		ops.add(op);

		String str;
		// A null proxy returns the no-result message before applyBatch, so the raw contact insert
		// already in ops is never sent and nothing is written.
		if(cardProxy == null) {
			str = AppContext.resources.getString(R.string.noresult);
			return str;
		}

		// Each section below adds rows only when its source value is present; null or empty lists
		// add no rows, so the contact may end up with just the raw contact row.
		if ((cardProxy != null) && (cardProxy.getProfile() != null) && (cardProxy.getProfile().getName() != null)) {
			addName(ops, cardProxy.getProfile().getName(), context);
		}

		if ((cardProxy != null) && (cardProxy.getMobileNumbers() != null) && (cardProxy.getMobileNumbers().size() > 0)) {
			addPhoneNumbers(ops, cardProxy.getMobileNumbers(), context);
		}

		if ((cardProxy.getEmails() != null) && (cardProxy.getEmails().size() > 0)) {
			addEmails(ops, cardProxy.getEmails(), context);
		}

		if ((cardProxy.getAddresses() != null) && (cardProxy.getAddresses().size() > 0)) {
			addAddresses(ops, cardProxy.getAddresses(), context);
		}

		if ((cardProxy.getProfile() != null) && (cardProxy.getProfile().getJob() != null)) {
			addJob(ops, cardProxy.getProfile().getJob(), context);
		}

		if ((cardProxy.getProfile() != null) && (cardProxy.getProfile().getBirthdate() > 0)) {
			// A birthdate of zero or below counts as absent; a positive value is turned into a
			// date string by DateUtils.longTodate before it becomes an Event row.
			addBirthday(ops, DateUtils.longTodate(cardProxy.getProfile().getBirthdate()), context);
		}

		if ((cardProxy.getProfile() != null) && (cardProxy.getProfile().getPhoto() != null)) {
			// Any exception from photo loading is printed and dropped here, so the contact is
			// still saved, just without a photo row.
			try {
				addPhoto(ops, cardProxy.getProfile().getPhoto(), context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if ((cardProxy.getProfile() != null) && (cardProxy.getProfile().getRemarks() != null)) {
			addRemarks(ops, cardProxy.getProfile().getRemarks(), context);
		}


		try {
			// Nothing reaches the provider until this call, which applies the operations in list
			// order so the back references to index 0 resolve; both checked failures map to the
			// same write-error message.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			str = AppContext.resources.getString(R.string.HSTR_ADD_SUCCESS);
			return str;
		} catch (RemoteException e) {
			str = AppContext.resources.getString(R.string.writepererror);
			return str;
		} catch (OperationApplicationException e) {
			str = AppContext.resources.getString(R.string.writepererror);
			return str;
		}
	}

	/**
	 * add name to ops for add local contracts
	 *
	 * @param ops
	 * @param bizProfileName
     */
	private static void addName(ArrayList<ContentProviderOperation> ops, ProfileName bizProfileName, Context context) {
		// Adds one StructuredName row whose only value is DISPLAY_NAME from getDefaultDisplayName;
		// unlike updateName there is no fallback to the oriental name.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, bizProfileName.getDefaultDisplayName())
				.build());
	}

	/**
	 * add phone numbers to ops for add local contracts
	 *
	 * @param ops
	 * @param mobileNumbers
	 */
	private static void addPhoneNumbers(ArrayList<ContentProviderOperation> ops, List<MobileNumber> mobileNumbers, Context context) {

		// One Phone row per list entry, in list order, with the number from giveBestE164Num and
		// TYPE passed as the string literal shown; duplicate entries produce duplicate rows.
		for (int i = 0; i < mobileNumbers.size(); i++) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, mobileNumbers.get(i).giveBestE164Num())
					.withValue(Phone.TYPE, "2")
					.build());
		}
	}

	/**
	 * add email  to ops for add local contracts
	 *
	 * @param ops
	 * @param emails
	 */
	private static void addEmails(ArrayList<ContentProviderOperation> ops, List<Email> emails, Context context) {

		// One Email row per entry, with the address stored in the DATA column and TYPE given as a
		// string literal.
		for (int i = 0; i < emails.size(); i++) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(CommonDataKinds.Email.RAW_CONTACT_ID, 0)
					.withValue(CommonDataKinds.Email.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.DATA, emails.get(i).getEmail())
					.withValue(CommonDataKinds.Email.TYPE, "2")
					.build());
		}
	}

	/**
	 * add address  to ops for add local contracts
	 *
	 * @param ops
	 * @param addresses
	 */
	private static void addAddresses(ArrayList<ContentProviderOperation> ops, List<Address> addresses, Context context) {

		// One StructuredPostal row per entry: getLine2 fills DATA, the column StructuredPostal
		// also exposes as FORMATTED_ADDRESS, and getLine1 fills STREET.
		for (int i = 0; i < addresses.size(); i++) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
					.withValue(CommonDataKinds.StructuredPostal.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.TYPE, "1")
					.withValue(CommonDataKinds.StructuredPostal.DATA, addresses.get(i).getLine2())
					.withValue(CommonDataKinds.StructuredPostal.STREET, addresses.get(i).getLine1())
					.build());
		}
	}

	
	/**
	 * add job  to ops for add local contracts
	 *
	 * @param ops
	 * @param profileJob
	 */
	private static void addJob(ArrayList<ContentProviderOperation> ops, ProfileJob profileJob, Context context) {
		// A single Organization row marked TYPE_WORK, with getOrganization filling COMPANY; a null
		// getter result is stored as a null column.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
				.withValue(CommonDataKinds.Organization.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK)
				.withValue(CommonDataKinds.Organization.DEPARTMENT, profileJob.getDepartment())
				.withValue(CommonDataKinds.Organization.COMPANY, profileJob.getOrganization())
				.withValue(CommonDataKinds.Organization.TITLE, profileJob.getTitle())
				.build());

	}

	/**
	 * add birthday  to ops for add local contracts
	 *
	 * @param ops
	 * @param birthday
	 */
	private static void addBirthday(ArrayList<ContentProviderOperation> ops, String birthday, Context context) {
		// Adds an Event row of TYPE_BIRTHDAY whose START_DATE is the date string already formatted
		// in addContract.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(CommonDataKinds.Event.RAW_CONTACT_ID, 0)
				.withValue(CommonDataKinds.Event.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
				.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
				.withValue(CommonDataKinds.Event.START_DATE, birthday).build());

	}

	/**
	 * add photo  to ops for add local contracts
	 *
	 * @param ops
	 * @param photo
	 */
	private static void addPhoto(ArrayList<ContentProviderOperation> ops, ProfilePhoto photo, Context context) throws Exception {
		// Resolves a thumbnail URL, loads it synchronously through Picasso, encodes the bitmap as
		// PNG and adds a Photo row with those bytes. An IOException or a failed URL lookup leaves
		// bm null, and then no row is added and the method returns normally.
		if (photo != null) {
			String picassostr = null;
			Bitmap bm = null;
			try {
				// If the thumbnail URL lookup throws, picassostr stays null and the whole loading
				// block below is skipped.
				picassostr = photo.giveBestUrlForThum();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (picassostr != null) {
				// relative image paths are served by the app's server
				if (picassostr.startsWith("images/")) {
					picassostr = "https://mobile.server.example:9443/" + picassostr;
				} else if (picassostr.startsWith("/images/")) {
					picassostr = "https://mobile.server.example:9443" + picassostr;
				}

				// An empty string is swapped for a non-empty placeholder before it reaches
				// Picasso, whose load(String) rejects an empty path.
				if (picassostr.isEmpty()) {
					picassostr = "noPicassaUrl";
				}

				// Paths starting with /storage are treated as files on the device and loaded
				// through Picasso's File overload; anything else is loaded as a URL string.
				if (picassostr.startsWith("/storage")) {
					File picassoFile = null;
					try {
						picassoFile = new File(picassostr);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (picassoFile != null) {
						try {
							bm = Picasso.with(context).load(picassoFile).get();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Picasso's get() loads synchronously and blocks the calling thread until
						// the bitmap arrives or an IOException is thrown. On the main thread it
						// throws IllegalStateException instead, which escapes addPhoto and is
						// caught in addContract, so the contact is saved without a photo.
						bm = Picasso.with(context).load(picassostr).get();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			if (bm != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect; the full bitmap
				// is stored as PNG bytes.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] photobyte = baos.toByteArray();

				if (photobyte != null) {
					ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photobyte)
							.build());
				}
			}
		}
	}

		/**
         * add remarks  to ops for add local contracts
         *
         * @param ops
         * @param remarks
         */
    private static void addRemarks(ArrayList<ContentProviderOperation> ops, String remarks, Context context) {
        // Adds one Note row holding the remarks text exactly as given.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		.withValueBackReference(CommonDataKinds.Note.RAW_CONTACT_ID, 0)
		.withValue(CommonDataKinds.Note.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
		.withValue(CommonDataKinds.Note.NOTE, remarks)
		                .build());
    }

    /**
	 * update local contact by raw contact id
	 * @param localContact
	 */
	public static void updateContact(LocalContactProxy localContact, Context context, String contactID) throws RemoteException, OperationApplicationException {
		// Unlike addContract, this links rows to an existing raw contact by the contactID string
		// rather than a back reference, and lets RemoteException and OperationApplicationException
		// from applyBatch reach the caller.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// A null list leaves that kind of row untouched, but an empty list still runs the delete
		// inside the helper, so an empty phone, email or address list removes all such rows.
		if (localContact.getMobileNumbers() != null) {
			updatePhoneNumbers(ops, context, contactID, localContact.getMobileNumbers());
		}

		if (localContact.getEmails() != null) {
			updateEmails(ops, context, contactID, localContact.getEmails());
		}

		if (localContact.getAddresses() != null) {
			updateAddresses(ops, context, contactID, localContact.getAddresses());
		}

		// Name, job, birthday and remarks are only considered when a profile exists; a birthdate
		// of zero or below leaves the stored birthday as it is.
		if (localContact.getProfile() != null) {
			if (localContact.getProfile().getName() != null) {
				updateName(ops, context, contactID, localContact.getProfile().getName());
			}
			if (localContact.getProfile().getJob() != null) {
				updateJob(ops, context, contactID, localContact.getProfile().getJob());
			}
			if (localContact.getProfile().getBirthdate() > 0) {
				updateBirthday(ops, context, contactID, localContact.getProfile().getBirthdate());
			}
			if (localContact.getProfile().getRemarks() != null) {
				updateRemarks(ops, context, contactID, localContact.getProfile().getRemarks());
			}
		}
		// All deletes, inserts and updates reach the provider in this one call, in the order they
		// were appended, so each delete runs before the inserts that replace it.
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

	}

	/**
	 * update name by contactId
	 * @param ops
	 * @param context
	 * @param contactID
	 * @param profileName
     */
	private static void updateName(ArrayList<ContentProviderOperation> ops, Context context, String contactID, ProfileName profileName) {
		// Updates rather than replaces the StructuredName row of this raw contact; if no such row
		// exists, the update matches nothing and no name is added.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				.withSelection(CommonDataKinds.StructuredName.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.StructuredName.MIMETYPE + "=?",
						new String[]{contactID, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
		String displayName = null;
		// The default display name wins when it is not null, otherwise the oriental name is used.
		// For example, a null default with an oriental name present writes the oriental name, and
		// when both are null no value is set on the builder.
		if (profileName.getDefaultDisplayName() != null) {
			displayName = profileName.getDefaultDisplayName();
		} else {
			displayName = profileName.getOrientalName();
		}
		if(displayName != null) {
			builder.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
		}
		ops.add(builder.build());
	}

	/**
	 * replace phone numbers by contactId
	 * @param ops
	 * @param context
	 * @param contactID
	 * @param mobileNumbers
	 */
	private static void updatePhoneNumbers(ArrayList<ContentProviderOperation> ops , Context context, String contactID, List<MobileNumber> mobileNumbers) {
		// Every existing Phone row of this raw contact is deleted first, so after the batch the
		// contact holds exactly the numbers in the list, or none for an empty list.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
						new String[]{"" + contactID, CommonDataKinds.Phone.CONTENT_ITEM_TYPE}).build());
		for (int i = 0; i < mobileNumbers.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Data.RAW_CONTACT_ID, contactID);
			contentValues.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			String num = mobileNumbers.get(i).getMobileNumber();
			String country_code = mobileNumbers.get(i).getCountryCode();
			// A country code is prefixed only when the number does not already begin with + or 00
			// and the code is non-empty. For example, number 5551234 with code 49 becomes
			// +495551234, while 0049555 stays as it is.
			if(!num.startsWith("+") && !num.startsWith("++") && !num.startsWith("00") && country_code != null && !country_code.isEmpty()) {
				num = "+" + country_code + num;
			}
			contentValues.put(CommonDataKinds.Phone.NUMBER, num);
			// Numbers written here are typed TYPE_WORK, whatever type the deleted rows had.
			contentValues.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(contentValues).build());
		}
	}

	/**
	 * replace emails by contactId
     * @param ops
     * @param context
     * @param contactID
     * @param emails
     */
	private static void updateEmails(ArrayList<ContentProviderOperation> ops, Context context, String contactID, List<Email> emails) {
		// Same delete-then-insert replacement as for phones: all Email rows are removed and each
		// entry is inserted again as TYPE_HOME, with the address in DATA.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
						new String[]{"" + contactID, CommonDataKinds.Email.CONTENT_ITEM_TYPE}).build());
		for (int i = 0; i < emails.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(Data.RAW_CONTACT_ID, contactID);
			contentValues.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			contentValues.put(CommonDataKinds.Email.DATA, emails.get(i).getEmail());
			contentValues.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME);
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(contentValues).build());
		}
	}

	/**
	 * replace addresses by raw contact id
     * @param ops
     * @param context
     * @param rawId
     * @param addresses
     */
	private static void updateAddresses(ArrayList<ContentProviderOperation> ops, Context context, String rawId, List<Address> addresses) {
		// Replaces all StructuredPostal rows, with rawId playing the role contactID has elsewhere;
		// getLine2 and getLine1 fill DATA and STREET as in addAddresses, but typed TYPE_WORK.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.StructuredPostal.MIMETYPE + "=?",
						new String[]{"" + rawId, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}).build());
		for (int i = 0; i < addresses.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawId);
			contentValues.put(CommonDataKinds.StructuredPostal.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			contentValues.put(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK);
			contentValues.put(CommonDataKinds.StructuredPostal.DATA, addresses.get(i).getLine2());
			contentValues.put(CommonDataKinds.StructuredPostal.STREET, addresses.get(i).getLine1());
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(contentValues).build());
		}
	}

	/**
	 * replace job by contact id
	 * @param ops
	 * @param context
	 * @param contactID
	 * @param profileJob
     */
	private static void updateJob(ArrayList<ContentProviderOperation> ops, Context context, String contactID, ProfileJob profileJob) {

		// Deleting every Organization row before the single insert leaves the contact with exactly
		// one job row built from profileJob.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(CommonDataKinds.Organization.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Organization.MIMETYPE + "=?",
						new String[]{"" + contactID, CommonDataKinds.Organization.CONTENT_ITEM_TYPE}).build());

		ContentValues contentValues = new ContentValues();
		contentValues.put(CommonDataKinds.Organization.RAW_CONTACT_ID, contactID);
		contentValues.put(CommonDataKinds.Organization.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		contentValues.put(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK);
		contentValues.put(CommonDataKinds.Organization.DEPARTMENT, profileJob.getDepartment());
		contentValues.put(CommonDataKinds.Organization.COMPANY, profileJob.getOrganization());
		contentValues.put(CommonDataKinds.Organization.TITLE, profileJob.getTitle());

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(contentValues).build());
	}

	/**
	 * update birthday by contactId
     * @param ops
     * @param context
     * @param contactID
     * @param birth
     */
	private static void updateBirthday(ArrayList<ContentProviderOperation> ops, Context context, String contactID, long birth) {

		// Changes only an existing Event row whose TYPE is birthday, with the type turned into a
		// string because selection arguments are strings; a contact without one gains no birthday.
		// DATA is the same data1 column that addBirthday fills through START_DATE.
		ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				.withSelection(CommonDataKinds.Event.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Event.MIMETYPE + "=? AND " + CommonDataKinds.Event.TYPE + "=?",
						new String[]{contactID, CommonDataKinds.Event.CONTENT_ITEM_TYPE, new String("" + CommonDataKinds.Event.TYPE_BIRTHDAY)})
				.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
				.withValue(CommonDataKinds.Event.DATA, DateUtils.longTodate(birth)).build());
	}

	/**
	 * update remarks by contactId
     * @param ops
     * @param context
     * @param contactID
     * @param remark
     */
	private static void updateRemarks(ArrayList<ContentProviderOperation> ops, Context context, String contactID, String remark) {

		// Rewrites NOTE on an existing Note row in place; if the contact has no Note row, nothing
		// is added.
		ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
				.withSelection(CommonDataKinds.Note.RAW_CONTACT_ID + "=? AND " + CommonDataKinds.Note.MIMETYPE + "=?",
						new String[]{contactID, CommonDataKinds.Note.CONTENT_ITEM_TYPE})
				.withValue(CommonDataKinds.Note.NOTE, remark).build());
	}
}
