/*
 * Reply holder with an int code, an error reason and a list of CircleProxy results. It has no
 * derived logic, and the no-argument constructor leaves code 0 and both references null.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class HistoryResult {
	 int code;
	 String errorreason;
	 List<CircleProxy> result;
	public HistoryResult() {
		super();
	}
	public HistoryResult(int code, String errorreason, List<CircleProxy> result) {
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
	public List<CircleProxy> getResult() {
		return result;
	}
	public void setResult(List<CircleProxy> result) {
		this.result = result;
	}
	
	
}
