/*
 * Holds one employee row in memory: SQLite row id, employee id and data string.
 */
package com.zalrotra.bluebean.cache.emp;

public class EmpEntity {

	private Integer rowId;
	private String empId;
	private String data;

	public EmpEntity(Integer id, String Id, String data) {
		this.rowId = id;
		this.empId = Id;
		this.data = data;
	}
	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public EmpEntity(){}

	public Integer getId() {
		return rowId;
	}

	public void setId(Integer id) {
		this.rowId = id;
	}

	public String getEId() {
		return empId;
	}

	public void setEId(String bId) {
		this.empId = bId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "EmpDbEntity [id=" + rowId + ", eId=" + empId + ", data=" + data
				+ "]";
	}
}
