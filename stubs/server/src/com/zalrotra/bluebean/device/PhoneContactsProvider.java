/*
 * Each request is mapped by target to a table or view plus an extra condition, then run on the
 * in-memory database. Writes to data rows pick their ids through view_data, and deleting a raw
 * contact only sets its deleted flag, which hides it and its data from every view.
 */
package com.zalrotra.bluebean.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which belongs to
 * the device and which Robolectric lacks. It keeps raw contacts (each its own contact: contact_id
 * is the raw contact's _id) and their data rows in an in-memory SQLite database, takes the inserts,
 * updates and deletes the app sends (applyBatch goes through them with its back references) and
 * answers queries on raw_contacts, raw_contact_entities, data (also data/phones, data/emails) and
 * contacts with the app's own projections, selections and orders.
 */
public class PhoneContactsProvider extends ContentProvider {

    private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8, data9, "
            + "data10, data11, data12, data13, data14, data15";

    private SQLiteDatabase db;

    /** Registers a new, empty provider for the authority; the provider. */
    public static PhoneContactsProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(PhoneContactsProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, "
                + "r.contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary, "
                + "d.is_super_primary AS is_super_primary, r.account_type AS account_type, r.account_name AS account_name, "
                + DATA_COLUMNS + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW view_entities AS SELECT r._id AS _id, r.contact_id AS contact_id, "
                + "r.account_type AS account_type, r.account_name AS account_name, r.deleted AS deleted, "
                + "d._id AS data_id, d.mimetype AS mimetype, d.is_primary AS is_primary, " + DATA_COLUMNS
                + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, r.contact_id AS name_raw_contact_id, "
                + "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name, "
                + "(SELECT COUNT(*) FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') > 0 AS has_phone_number "
                + "FROM raw_contacts r WHERE r.deleted = 0");
        return true;
    }

    /** The table or view a uri names, and the extra condition its path adds. */
    private String[] target(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        String mime = null;
        if (path.startsWith("/data/phones")) mime = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        else if (path.startsWith("/data/emails")) mime = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        String where = mime == null ? null : "mimetype = '" + mime + "'";
        if (path.startsWith("/raw_contact_entities")) return new String[]{"view_entities", null};
        if (path.startsWith("/raw_contacts")) return new String[]{"raw_contacts", id(uri, "_id")};
        if (path.startsWith("/data")) return new String[]{"view_data", mime == null ? id(uri, "_id") : where};
        if (path.startsWith("/contacts")) return new String[]{"view_contacts", id(uri, "_id")};
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    /** "_id = n" when the uri ends in a number, else null. */
    private static String id(Uri uri, String column) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? column + " = " + last : null;
    }

    private static String and(String a, String b) {
        if (a == null) return b;
        if (b == null || b.isEmpty()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        return db.query(t[0], projection, and(t[1], selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        if (t[0].equals("raw_contacts")) {
            long id = db.insert("raw_contacts", "account_name", values);
            ContentValues self = new ContentValues();
            self.put("contact_id", id);
            db.update("raw_contacts", self, "_id = ?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        }
        if (t[0].equals("view_data")) {
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
        }
        throw new IllegalArgumentException("no insert into " + uri);
    }

    /** Data rows are chosen through their view (its selections may name contact_id). */
    private String dataRows(String[] t, String selection) {
        return "_id IN (SELECT _id FROM view_data" + (and(t[1], selection) == null ? "" : " WHERE " + and(t[1], selection)) + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        if (t[0].equals("view_data")) return db.update("data", values, dataRows(t, selection), selectionArgs);
        if (t[0].equals("raw_contacts")) return db.update("raw_contacts", values, and(t[1], selection), selectionArgs);
        throw new IllegalArgumentException("no update of " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        if (t[0].equals("view_data")) return db.delete("data", dataRows(t, selection), selectionArgs);
        if (t[0].equals("raw_contacts")) {
            ContentValues gone = new ContentValues();
            gone.put("deleted", 1);
            return db.update("raw_contacts", gone, and(t[1], selection), selectionArgs);
        }
        throw new IllegalArgumentException("no delete of " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device's contacts provider returns the MIME type of the
        // item or directory the URI names.
        return null;
    }
}
