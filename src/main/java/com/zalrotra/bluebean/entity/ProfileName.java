/*
 * Holds a person's name parts, a default display name and an oriental name, built from constructor
 * arguments or from a contacts structured-name cursor row.
 */
package com.zalrotra.bluebean.entity;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.Serializable;

public class ProfileName implements Serializable {
    String defaultDisplayName;
    String lastName;
    String firstName;
    String middleName;
    String orientalName;
    public ProfileName() {
        super();
    }
    /**
     * The argument order starts with orientalName and ends with defaultDisplayName, which differs
     * from the field declaration order. Check positional calls carefully.
     */
    public ProfileName(String orientalName, String lastName, String firstName, String middleName, String defaultDisplayName) {
        super();
        this.orientalName = orientalName;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.defaultDisplayName = defaultDisplayName;
    }
    public String getDefaultDisplayName() {
        return defaultDisplayName;
    }
    public void setDefaultDisplayName(String defaultDisplayName) {
        this.defaultDisplayName = defaultDisplayName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getMiddleName() {
        return middleName;
    }
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
    public String getOrientalName() {
        return orientalName;
    }
    public void setOrientalName(String orientalName) {
        this.orientalName = orientalName;
    }
    @Override
    public String toString() {
        return "ProfileName [orientalName=" + orientalName + ", lastName=" + lastName + ", firstName=" + firstName + ", middleName=" + middleName + ", defaultDisplayName=" + defaultDisplayName + "]";
    }

    /**
     * Reads the cursor's current row, which must be a structured-name data row. The given-name
     * column fills three fields: default display name, first name and oriental name, so all three
     * hold the same value afterwards. Profile.giveName then returns the given name, or "" when it
     * is null. Family and middle names come from their own columns. Missing values stay null.
     */
    public static ProfileName getProfileNameFromDB(Cursor cursor) {

        ProfileName mProfileName = new ProfileName();
        mProfileName.setDefaultDisplayName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
        mProfileName.setFirstName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
        mProfileName.setLastName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
        mProfileName.setMiddleName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
        mProfileName.setOrientalName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));

        return mProfileName;
    }
}
