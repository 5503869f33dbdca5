/*
 * Holds one circle-member row in memory: the SQLite row id, the cidwithuid key and the data
 * string.
 */
package com.zalrotra.bluebean.cache.circlemenbers;

public class CircleMemberEntity {

	private Integer rowId;
	private String cidwithuid;
	private String data;

	public Integer getId() {
		return rowId;
	}

	public void setId(Integer id) {
		this.rowId = id;
	}

	public String getCidwithuid() {
		return cidwithuid;
	}

	public void setCidwithuid(String bId) {
		this.cidwithuid = bId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public CircleMemberEntity(Integer id, String targetId, String data) {
		super();
		// The provider passes a null id for entries not yet inserted; rows read by the DAO carry
		// their _id here.
		this.rowId = id;
		this.cidwithuid = targetId;
		this.data = data;
	}

	@Override
	public String toString() {
		return "CMDbEntity [id=" + rowId + ", cidwithuid=" + cidwithuid
				+ ", data=" + data + "]";
	}
}
