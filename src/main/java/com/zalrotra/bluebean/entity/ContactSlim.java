/*
 * Holds a compact contact record (user, contact and card ids, avatar, name and nickname, remarks,
 * groups, job, connection status and timestamps) and can be serialized. Identity rests on uId
 * alone: equals and hashCode use only that field, so two records with the same uId match in sets
 * and maps even when every other field differs. giveName prefers a non-blank nickname over the
 * name, and setContactSlim copies another record's fields into this one.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

public class ContactSlim implements Serializable{
	String uId;
	String cId;
	String avator;
	long timeConnected;
	long timeLastUpdate;
	String name;
	int connectionStatus;
	String nickName;
	String remarks;
	List<String> groups;
	JobProxy job;
	boolean isEnterprise;
	String bId;
	
	
	
	public ContactSlim() {
		super();
	}



	public ContactSlim(String uId, String cId, String avator,
			long timeConnected, long timeLastUpdate, String name,
			int connectionStatus, String nickName, String remarks,
			List<String> groups, JobProxy job, boolean isEnterprise, String bId) {
		super();
		this.uId = uId;
		this.cId = cId;
		this.avator = avator;
		this.timeConnected = timeConnected;
		this.timeLastUpdate = timeLastUpdate;
		this.name = name;
		this.connectionStatus = connectionStatus;
		this.nickName = nickName;
		this.remarks = remarks;
		this.groups = groups;
		this.job = job;
		this.isEnterprise = isEnterprise;
		this.bId = bId;
	}

	



	public String getbId() {
		return bId;
	}



	public void setbId(String bId) {
		this.bId = bId;
	}



	public String getuId() {
		return uId;
	}



	public void setuId(String uId) {
		this.uId = uId;
	}



	public String getcId() {
		return cId;
	}



	public void setcId(String cId) {
		this.cId = cId;
	}



	public String getAvator() {
		return avator;
	}



	public void setAvator(String avator) {
		this.avator = avator;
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



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	

	public String getRemarks() {
		return remarks;
	}



	public void setRemarks(String remarks) {
		this.remarks = remarks;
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

	public int getConnectionStatus() {
		return connectionStatus;
	}

	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isIsEnterprise() {
		return isEnterprise;
	}

	public void setIsEnterprise(boolean isEnterprise) {
		this.isEnterprise = isEnterprise;
	}

	/**
	 * Copies references, so groups and job are shared with cs afterwards. connectionStatus and
	 * nickName are not copied, so giveName can still return this object's old nickname after the
	 * copy.
	 */
	public void setContactSlim(ContactSlim cs){
		this.uId=cs.getuId();
		this.cId=cs.getcId();
		this.avator=cs.getAvator();
		this.job=cs.getJob();
		this.groups=cs.getGroups();
		this.remarks=cs.getRemarks();
		this.name=cs.getName();
		this.timeConnected=cs.getTimeConnected();
		this.timeLastUpdate=cs.getTimeLastUpdate();
		this.isEnterprise = cs.isIsEnterprise();
		this.bId = cs.getbId();
	}

	/**
	 * A nickname counts only if it has non-whitespace text: "  " falls back to name, while " Bo "
	 * is returned untrimmed. The result is null when nickName is blank and name is null.
	 */
	public String giveName(){
		if(nickName!=null&&!nickName.trim().isEmpty())
			return nickName;
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals a ContactSlim, even with
		// the same uId.
		if (o == null || getClass() != o.getClass()) return false;

		ContactSlim that = (ContactSlim) o;

		// True when both uIds are equal or both are null; every other field is ignored.
		return !(uId != null ? !uId.equals(that.uId) : that.uId != null);

	}

	@Override
	public int hashCode() {
		// Matches equals by hashing only uId, with 0 for a null uId.
		return uId != null ? uId.hashCode() : 0;
	}



	@Override
	public String toString() {
		return "ContactSlim{" +
				"isEnterprise=" + isEnterprise +
				", job=" + job +
				", groups=" + groups +
				", remarks='" + remarks + '\'' +
				", name='" + name + '\'' +
				", timeLastUpdate=" + timeLastUpdate +
				", timeConnected=" + timeConnected +
				", avator='" + avator + '\'' +
				", cId='" + cId + '\'' +
				", uId='" + uId + '\'' +
				"hasecode: "+hashCode()+
				'}';
	}


}
