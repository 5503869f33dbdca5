/*
 * Holds one member cache row: the row id, the userid key and the data string. MemberDao builds it
 * from database cursors, and MemberContentProvider turns it back into cursor rows.
 */
package com.zalrotra.bluebean.cache.membercache;

public class MemberDbEntity {
	/**
	 * Null until the row is stored and read back, because the table assigns it.
	 */
	private Integer rowId;
	private String userId;
	private String data;

	public Integer getId() {
		return rowId;
	}

	public void setId(Integer id) {
		this.rowId = id;
	}

	public String getUId() {
		return userId;
	}

	public void setUId(String uId) {
		this.userId = uId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public MemberDbEntity(Integer id, String uId, String data) {
		super();
		this.rowId = id;
		this.userId = uId;
		this.data = data;
	}

	@Override
	public String toString() {
		return "MemberDbEntity [id=" + rowId + ", uId=" + userId + ", data=" + data + "]";
	}

}
