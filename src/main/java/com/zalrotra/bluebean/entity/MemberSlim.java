/*
 * Describes one member entry as a serializable bean holding ids, display names, a job, group
 * names, two times and several flags. Identity rests on two fields alone: equals and hashCode both
 * use mId and uId. So two entries with the same pair count as the same member in sets and maps,
 * whatever their other fields hold. Every other member only stores or returns a value.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

public class MemberSlim implements Serializable {

	String mId;
	/**
	 * Because the field names already start with is, the boolean accessors come out as isIsSelf
	 * and isIsEnterprise.
	 */
	boolean isSelf;
	List<String> groups;
	JobProxy job;
	String remarks;
	String avator;
	String cId;
	String uId;
	long timeConnected;
	long timeLastUpdate;
	boolean isEnterprise;
	String name;
	int connectionStatus;
	String nickName;

	public MemberSlim() {
	}

	/**
	 * The letter after get or set is lowercase, as in getmId, getcId and getuId, because it copies
	 * the field name directly. Callers and any name-based mapping must use these exact spellings.
	 */
	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public boolean isIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public JobProxy getJob() {
		return job;
	}

	public void setJob(JobProxy job) {
		this.job = job;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public long getTimeConnected() {
		return timeConnected;
	}

	public void setTimeConnected(long timeConnected) {
		this.timeConnected = timeConnected;
	}

	public long getTimeLastUpdate() {
		return timeLastUpdate;
	}

	public void setTimeLastUpdate(long timeLastUpdate) {
		this.timeLastUpdate = timeLastUpdate;
	}

	public boolean isIsEnterprise() {
		return isEnterprise;
	}

	public void setIsEnterprise(boolean isEnterprise) {
		this.isEnterprise = isEnterprise;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * The parameter is named connectStatus, but it writes the connectionStatus field.
	 */
	public void setConnectionStatus(int connectStatus) {
		this.connectionStatus = connectStatus;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public MemberSlim(String mId, boolean isSelf, List<String> groups, JobProxy job, String remarks, String avator, String cId, String uId, long timeConnected, long timeLastUpdate, boolean isEnterprise, String name, int connectStatus, String nickName) {
		this.mId = mId;
		this.isSelf = isSelf;
		this.groups = groups;
		this.job = job;
		this.remarks = remarks;
		this.avator = avator;
		this.cId = cId;
		this.uId = uId;
		this.timeConnected = timeConnected;
		this.timeLastUpdate = timeLastUpdate;
		this.isEnterprise = isEnterprise;
		this.name = name;
		this.connectionStatus = connectStatus;
		this.nickName = nickName;
	}

	@Override
	public boolean equals(Object o) {
		// A same-reference check returns true at once. After that, getClass must match exactly, so
		// an instance of a subclass never equals a plain MemberSlim.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MemberSlim that = (MemberSlim) o;

		// Both mId and uId must match, and two nulls count as equal. For example, two entries with
		// mId "a" and uId null are equal, while mId "a" against a null mId is not.
		return !(mId != null ? !mId.equals(that.mId) : that.mId != null)
				&& !(uId != null ? !uId.equals(that.uId) : that.uId != null);

	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares: uId first, then mId with the
		// multiplier 31, and a null field counts as 0. Equal objects therefore always get the same
		// hash. Changing either field while the object is in a hash set, or is a map key, leaves
		// it filed under the old hash.
		int result = uId != null ? uId.hashCode() : 0;
		result = 31 * result + (mId != null ? mId.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "MemberSlim{" +
				"mId='" + mId + '\'' +
				", isSelf=" + isSelf +
				", groups=" + groups +
				", job=" + job +
				", remarks='" + remarks + '\'' +
				", avator='" + avator + '\'' +
				", cId='" + cId + '\'' +
				", uId='" + uId + '\'' +
				", timeConnected=" + timeConnected +
				", timeLastUpdate=" + timeLastUpdate +
				", isEnterprise=" + isEnterprise +
				", name='" + name + '\'' +
				", connectionStatus=" + connectionStatus +
				'}';
	}
}
