/*
 * Holds one table row in memory. id is null until the database assigns it, userId holds the
 * composite key that BoxOperations builds, type is "per" or "com", and the two data fields carry
 * JSON text.
 */
package com.zalrotra.bluebean.cache.boxlist;

public class BoxEntity {

	public BoxEntity(Integer id, String uId,String type, String dataslim, String datadetial) {
		super();
		this.id = id;
		this.userId = uId;
		this.type = type;
		this.dataSlim = dataslim;
		this.dataDetail = datadetial;
	}

	/**
	 * Null for entities created before insertion; BoxDao.insert does not write this field.
	 */
	private Integer id;
	
	private String userId;
	
	private String type;//per/com
	
	private String dataSlim;
	
	private String dataDetail;

	/**
	 * Leaves out type, so a "per" row and a "com" row with the same key print alike.
	 */
	@Override
	public String toString() {
		return "BoxDbEntity [id=" + id + ", uId=" + userId + ", dataslim=" + dataSlim
				+ ", datadetial=" + dataDetail + "]";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getuId() {
		return userId;
	}

	public void setuId(String uId) {
		this.userId = uId;
	}

	public String getDataslim() {
		return dataSlim;
	}

	public void setDataslim(String dataslim) {
		this.dataSlim = dataslim;
	}

	public String getDatadetial() {
		return dataDetail;
	}

	public void setDatadetial(String datadetial) {
		this.dataDetail = datadetial;
	}
		
}
