/*
 * Pairs a biz card id with a comment string; both stay null until they are set through the
 * two-argument constructor or the setters, and toString prints them.
 */
package com.zalrotra.bluebean.entity;

public class AgreeBean {
	String bizCardId;
	String comment;
	public AgreeBean() {
		super();
	}
	public AgreeBean(String bizCardId, String comment) {
		super();
		this.bizCardId = bizCardId;
		this.comment = comment;
	}
	public String getBizCardId() {
		return bizCardId;
	}
	public void setBizCardId(String bizCardId) {
		this.bizCardId = bizCardId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	@Override
	public String toString() {
		return "AgreeBean [bizCardId=" + bizCardId + ", comment=" + comment
				+ "]";
	}
}
