/*
 * Carries a reply made of a numeric code, an error reason text and a list of MemberSlim entries.
 * It only stores and returns these three values, and toString prints all of them.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class MemberResult {
	
	int code;
	String errorreason;
	/**
	 * The list reference is kept exactly as passed in. It stays null when the no-arg constructor
	 * is used and no setter runs.
	 */
	List<MemberSlim> result;

	public MemberResult(int code, String errorreason,
			List<MemberSlim> result) {
		super();
		this.code = code;
		this.errorreason = errorreason;
		this.result = result;
	}

	public MemberResult() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorreason() {
		return errorreason;
	}

	public void setErrorreason(String errorreason) {
		this.errorreason = errorreason;
	}

	public List<MemberSlim> getResult() {
		return result;
	}

	public void setResult(List<MemberSlim> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "MemberResult [code=" + code + ", errorreason=" + errorreason
				+ ", result=" + result + "]";
	}

}
