/*
 * Holds one row of the timeline cache table as a mutable bean: the row id, item, owner and user
 * ids, the timeline JSON and the business-card JSON.
 */
package com.zalrotra.bluebean.cache.history;

public class TimeLineDbEntity {

	/**
	 * Null for an entity not yet stored; rows read back carry the table's _id.
	 */
	private Integer id;

	private String itemId;

	private String ownerId;

	private String userId;

	private String timeline;
	
	private String biz;

	/**
	 * Arguments follow the column order id, itemid, ownerid, userid, timeline, biz.
	 */
	public TimeLineDbEntity(Integer id, String iid, String oid, String uid,
			String data,String biz) {
		super ();
		this.id = id;
		this.itemId = iid;
		this.ownerId = oid;
		this.userId = uid;
		this.timeline = data;
		this.biz = biz;
	}

	public TimeLineDbEntity() {
		super ();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The short accessor names map to itemId, ownerId and userId, and getData/setData to timeline.
	 */
	public String getIid() {
		return itemId;
	}

	public void setIid(String iid) {
		this.itemId = iid;
	}

	public String getOid() {
		return ownerId;
	}

	public void setOid(String oid) {
		this.ownerId = oid;
	}

	public String getUid() {
		return userId;
	}

	public void setUid(String uid) {
		this.userId = uid;
	}

	public String getData() {
		return timeline;
	}

	public void setData(String data) {
		this.timeline = data;
	}

	public String getBiz() {
		return biz;
	}

	public void setBiz(String biz) {
		this.biz = biz;
	}

	@Override
	public String toString() {
		return "TimeLineDbEntity [id=" + id + ", iid=" + itemId + ", oid="
				+ ownerId + ", uid=" + userId + ", data=" + timeline + ", biz="
				+ biz + "]";
	}

}
