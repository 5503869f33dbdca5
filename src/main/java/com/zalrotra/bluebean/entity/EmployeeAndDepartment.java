/*
 * Pairs one EmployeeProxy with a list of DepartmentProxy entries named path, the same shape as the
 * path list in DepartHierachyResponse. It is a plain holder that does not implement Serializable;
 * both fields are set by the constructor or setters and returned as stored.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class EmployeeAndDepartment {
	EmployeeProxy employee;
	List<DepartmentProxy> path;
	
	
	public EmployeeAndDepartment(EmployeeProxy employee, List<DepartmentProxy> path) {
		super();
		this.employee = employee;
		this.path = path;
	}
	public EmployeeAndDepartment(){}
	public EmployeeProxy getEmployee() {
		return employee;
	}
	@Override
	public String toString() {
		return "EmployeeAndDepartment [employee=" + employee + ", path=" + path + "]";
	}
	public void setEmployee(EmployeeProxy employee) {
		this.employee = employee;
	}
	public List<DepartmentProxy> getPath() {
		return path;
	}
	public void setPath(List<DepartmentProxy> path) {
		this.path = path;
	}
	
	
}
