/*
 * Holds one cached message row as read by IMMessageDao: the row id, message id, user id, channel
 * id, sent time and JSON data. IMMsgContentProvider copies these values, in this order, into its
 * cursor columns.
 */
package com.zalrotra.bluebean.cache.message;

public class IMMessageEntity {
	/**
	 * Assigned by the table's AUTOINCREMENT key.
	 */
	private Integer rowId;
	private String messageId;
	private String userId;
	private String channelId;
	/**
	 * Read from the time column, which IMMessageDao also uses to order a channel's rows.
	 */
	private Long time;
	private String data;

	public IMMessageEntity(Integer id, String messageid, String userid, String channelid, Long time, String data) {
		super();
		this.rowId = id;
		this.messageId = messageid;
		this.userId = userid;
		this.channelId = channelid;
		this.time = time;
		this.data = data;
	}

	public Integer getId() {
		return rowId;
	}

	public void setId(Integer id) {
		this.rowId = id;
	}

	public String getMessageid() {
		return messageId;
	}

	public void setMessageid(String messageid) {
		this.messageId = messageid;
	}

	public String getUserid() {
		return userId;
	}

	public void setUserid(String userid) {
		this.userId = userid;
	}

	public String getChannelid() {
		return channelId;
	}

	public void setChannelid(String channelid) {
		this.channelId = channelid;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
