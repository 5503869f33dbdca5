/*
 * Holds one table row: the database _id, the card id string, the data text and the status. The
 * three-argument constructor leaves status null, which suits inserts, where the DAO is given the
 * status separately.
 */
package com.zalrotra.bluebean.cache.bizcard.contentproviders;

public class BizcardEntity {

	private Integer id;
	private String bizcardId;
	private String data;
	private String status;

	public BizcardEntity() {

	}

	/**
	 * Used when mapping cursor rows, where all four columns are known.
	 */
	public BizcardEntity(Integer id, String bizcardId, String data,
			String status) {
		this.id = id;
		this.bizcardId = bizcardId;
		this.data = data;
		this.status = status;
	}

	public BizcardEntity(Integer id, String bizcardId, String data) {
		this.id = id;
		this.bizcardId = bizcardId;
		this.data = data;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBizcardId() {
		return bizcardId;
	}

	public void setBizcardId(String bizcardId) {
		this.bizcardId = bizcardId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The output includes the full data text.
	 */
	@Override
	public String toString() {
		return "DBBizCardEntity [id=" + id + ", bizcardId=" + bizcardId
				+ ", data=" + data + ", status=" + status + "]";
	}

}
