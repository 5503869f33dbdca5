/*
 * Serializable email entry with verification data (a verified string, the verifying user id and an
 * expiration time as long), the address, an editable flag and a type. getEmailFromDB builds one
 * from an Android contacts Cursor row.
 */
package com.zalrotra.bluebean.entity;

import android.database.Cursor;

import java.io.Serializable;

public class Email implements Serializable {
	String verified;
	String verifiedUserId;
	long verificationExpirationTime;
	String email;
	/**
	 * Defaults to true, so both the no-argument constructor and getEmailFromDB produce editable
	 * entries.
	 */
	boolean editable = true;
	String type;

	public Email() {
	}

	public Email(String verified, String verifiedUserId, long verificationExpirationTime, String email,
			boolean editable, String type) {
		super();
		this.verified = verified;
		this.verifiedUserId = verifiedUserId;
		this.verificationExpirationTime = verificationExpirationTime;
		this.email = email;
		this.editable = editable;
		this.type = type;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getVerifiedUserId() {
		return verifiedUserId;
	}

	public void setVerifiedUserId(String verifiedUserId) {
		this.verifiedUserId = verifiedUserId;
	}

	public long getVerificationExpirationTime() {
		return verificationExpirationTime;
	}

	public void setVerificationExpirationTime(long verificationExpirationTime) {
		this.verificationExpirationTime = verificationExpirationTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public String toString() {
		return "Email [verified=" + verified + ", verifiedUserId=" + verifiedUserId
				+ ", verificationExpirationTime=" + verificationExpirationTime + ", email=" + email + ", editable="
				+ editable + ", type=" + type + "]";
	}
	// reads the address ("data1") and type ("data2") columns of a contacts email row
	public static Email getEmailFromDB(Cursor cur) {
    	// The cursor must already be positioned on a row. Only email and type are filled, which
    	// leaves verified and verifiedUserId null and the expiration time 0. getColumnIndex
    	// returns -1 for a column the cursor lacks, and getString then fails.
    	Email r=new Email();
        r.setEmail(cur.getString(cur.getColumnIndex("data1")));
        r.setType(cur.getString(cur.getColumnIndex("data2")));
	return r;
    }
}
