/*
 * Pairs an IM channel id string with a TriIds value; both are set through a constructor or the
 * setters and printed by toString.
 */
package com.zalrotra.bluebean.entity.im;

public class ImAdderBean {
	public ImAdderBean(){
		super();
	}
	/**
	 * Stores both arguments as given, with no null checks.
	 */
	public ImAdderBean(String imChannelIdStr, TriIds triIds) {
		super();
		this.imChannelIdStr = imChannelIdStr;
		this.triIds = triIds;
	}
	@Override
	public String toString() {
		return "ImAdderBean{" +
				"imChannelIdStr='" + imChannelIdStr + '\'' +
				", triIds=" + triIds +
				'}';
	}
	String imChannelIdStr;
	TriIds triIds;

	public String getImChannelIdStr() {
		return imChannelIdStr;
	}

	public void setImChannelIdStr(String imChannelIdStr) {
		this.imChannelIdStr = imChannelIdStr;
	}

	public TriIds getTriIds() {
		return triIds;
	}

	public void setTriIds(TriIds triIds) {
		this.triIds = triIds;
	}
}
