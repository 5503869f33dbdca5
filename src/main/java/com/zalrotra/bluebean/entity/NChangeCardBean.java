/*
 * Pairs an id string with a comment as a serializable bean. It only stores, returns and prints the
 * two values, and toString lists comment before bIdStr.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

public class NChangeCardBean implements Serializable{
	
	String bIdStr;
	String comment;
	
	public NChangeCardBean() {
		super();
	}

	public NChangeCardBean(String bIdStr, String comment) {
		super();
		this.bIdStr = bIdStr;
		this.comment = comment;
	}
	public String getbIdStr() {
		return bIdStr;
	}
	public void setbIdStr(String bIdStr) {
		this.bIdStr = bIdStr;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		return "NChangeCardBean{" +
				"comment='" + comment + '\'' +
				", bIdStr='" + bIdStr + '\'' +
				'}';
	}
}
