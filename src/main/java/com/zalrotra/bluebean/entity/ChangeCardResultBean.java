/*
 * Bundles an integer code, an error reason string and a resulting BizCardProxy; nothing here
 * interprets the code, so callers decide which values mean success and whether errorreason or
 * result is filled.
 */
package com.zalrotra.bluebean.entity;

public class ChangeCardResultBean {
	int code;
	String errorreason;
	BizCardProxy result;
	public ChangeCardResultBean(int code, String errorreason,
			BizCardProxy result) {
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
	public BizCardProxy getResult() {
		return result;
	}
	public void setResult(BizCardProxy result) {
		this.result = result;
	}
	public ChangeCardResultBean() {
		super();
	}
	@Override
	public String toString() {
		return "ChangeCardResultBean [code=" + code + ", errorreason="
				+ errorreason + ", result=" + result + "]";
	}
	
	
}
