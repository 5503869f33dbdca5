/*
 * Carries one biz card id, held as a string in myBizCardIdStr, together with a comment; both
 * fields are null until set through the constructor or the setters.
 */
package com.zalrotra.bluebean.entity;

public class ChangeCardBean {
	String myBizCardIdStr;
	String comment;
	public ChangeCardBean() {
		super();
	}
	public ChangeCardBean(String myBizCardIdStr, String comment) {
		super();
		this.myBizCardIdStr = myBizCardIdStr;
		this.comment = comment;
	}
	public String getMyBizCardIdStr() {
		return myBizCardIdStr;
	}
	public void setMyBizCardIdStr(String myBizCardIdStr) {
		this.myBizCardIdStr = myBizCardIdStr;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	@Override
	public String toString() {
		return "ChangeCardBean [myBizCardIdStr=" + myBizCardIdStr
				+ ", comment=" + comment + "]";
	}
}
