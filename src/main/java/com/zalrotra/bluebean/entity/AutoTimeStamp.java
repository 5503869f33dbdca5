/*
 * Keeps two long timestamps, one for creation and one for the latest update, and can be
 * serialized.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

public class AutoTimeStamp implements Serializable{
	/**
	 * Only latestUpdateTime has a getter and setter; createdTime is set only by the two-argument
	 * constructor and is read only by toString.
	 */
	long latestUpdateTime;
	long createdTime;
	
	@Override
	public String toString() {
		return "AutoTimeStamp [latestUpdateTime=" + latestUpdateTime
				+ ", createdTime=" + createdTime + "]";
	}
	public long getLatestUpdateTime() {
		return latestUpdateTime;
	}
	public void setLatestUpdateTime(long latestUpdateTime) {
		this.latestUpdateTime = latestUpdateTime;
	}
	public AutoTimeStamp() {
		super();
	}
	public AutoTimeStamp(long latestUpdateTime, long createdTime) {
		super();
		this.latestUpdateTime = latestUpdateTime;
		this.createdTime = createdTime;
	}

}
