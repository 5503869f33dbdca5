/*
 * Carries one department reply: an int status code, an error reason string and the
 * DepartHierachyResponse payload. It is set through the three-argument constructor or the setters,
 * and the no-argument constructor leaves code 0 and both references null.
 */
package com.zalrotra.bluebean.entity;

public class DepartResult {

	int code;
	String errorreason;
	DepartHierachyResponse result;

	public DepartResult(int code, String errorreason, DepartHierachyResponse result) {
		super();
		this.code = code;
		this.errorreason = errorreason;
		this.result = result;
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

	public DepartHierachyResponse getResult() {
		return result;
	}

	public void setResult(DepartHierachyResponse result) {
		this.result = result;
	}

	public DepartResult() {
	}

	@Override
	public String toString() {
		return "ChangeCardResultBean [code=" + code + ", errorreason=" + errorreason + ", result=" + result + "]";
	}

}
