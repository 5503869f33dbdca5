/*
 * Holds one postal address with verification details and an editable flag, and can be serialized.
 * The static getAddressFromDB builds an instance from the current row of a contacts cursor,
 * filling only line1, line2 and type. The verification fields are left at null or 0 and editable
 * stays true, so callers set them afterwards if they need them.
 */
package com.zalrotra.bluebean.entity;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.io.Serializable;

public class Address implements Serializable{
	String line1;
	String line2;
	String type;
	String verified;
	long verificationExpirationTime;
	String verifiedUserId;
	/**
	 * Starts as true for objects made by the no-argument constructor, which includes every Address
	 * that getAddressFromDB returns; only the full constructor or setEditable change it.
	 */
	boolean editable=true;
	public Address() {
		super();
	}
	public Address(String line1, String line2, String type, String verified,
			long verificationExpirationTime, String verifiedUserId,boolean isEdit) {
		super();
		this.line1 = line1;
		this.line2 = line2;
		this.type = type;
		this.verified = verified;
		this.verificationExpirationTime = verificationExpirationTime;
		this.verifiedUserId = verifiedUserId;
		this.editable=isEdit;
	}
	public String getLine1() {
		return line1;
	}
	public void setLine1(String line1) {
		this.line1 = line1;
	}
	public String getLine2() {
		return line2;
	}
	public void setLine2(String line2) {
		this.line2 = line2;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Address [line1=" + line1 + ", line2=" + line2 + ", type="
				+ type + ", verified=" + verified
				+ ", verificationExpirationTime=" + verificationExpirationTime
				+ ", verifiedUserId=" + verifiedUserId+", editable="+editable+"]";
	}
	public long getVerificationExpirationTime() {
		return verificationExpirationTime;
	}
	public void setVerificationExpirationTime(long verificationExpirationTime) {
		this.verificationExpirationTime = verificationExpirationTime;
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
	
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	/**
	 * Reads the row the cursor already points at and does not move it, so the caller positions and
	 * closes the cursor. The street column goes to line1 and the formatted address column to
	 * line2.
	 */
	public static Address getAddressFromDB(Cursor cursor) {
		Address mAdr = new Address();
		mAdr.setLine1(cursor.getString(cursor
				.getColumnIndex(StructuredPostal.STREET)));
		mAdr.setLine2(cursor.getString(cursor
				.getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
		mAdr.setType(cursor.getString(cursor
				.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE)));
		return mAdr;
	}
}
