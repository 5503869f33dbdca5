/*
 * Serializable result of a department lookup that holds three lists: subdepartments, employees,
 * and path, a list of DepartmentProxy entries whose last and second-to-last items the id helpers
 * read. Any field may be null; the getUnNull and giveUnNull helpers return an empty list in its
 * place.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartHierachyResponse implements Serializable{
	List<DepartmentProxy> subdepartments;
	List<ThinEmployee> employees;
	List<DepartmentProxy> path;
	
	
	
	public DepartHierachyResponse(){}
	
	
	
	public DepartHierachyResponse(List<DepartmentProxy> subdepartments, List<ThinEmployee> employees,
			List<DepartmentProxy> path) {
		super();
		this.subdepartments = subdepartments;
		this.employees = employees;
		this.path = path;
	}
	
	/**
	 * Returns the last path entry, or null when path is null or empty; the size check goes through
	 * getUnNullPath, so a null path never reaches get().
	 */
	public DepartmentProxy gettheFatherReg(){
		return getUnNullPath().size()>0?getPath().get(getPath().size()-1):null;
	}
	
	
	
	public List<DepartmentProxy> getSubdepartments() {
		return subdepartments;
	}
	
	/**
	 * Example: path [A, B, C] gives C's id; a null or empty path gives null.
	 */
	public String giveTheId(){
		return ((getPath() != null)&&(getPath().size()>0))?path.get(path.size() - 1).getId():null;
	}
	
	/**
	 * The same path [A, B, C] gives B's id; fewer than two entries gives null.
	 */
	public String giveProParentId(){
		return ((getPath() != null)&&(getPath().size()>1))?path.get(path.size() - 2).getId():null;
	}
	
	public List<DepartmentProxy> giveUnNullSubdepartments(){
		return getSubdepartments()!=null?getSubdepartments():new ArrayList<DepartmentProxy>();
	}

	public void setSubdepartments(List<DepartmentProxy> subdepartments) {
		this.subdepartments = subdepartments;
	}
	public List<ThinEmployee> getEmployees() {
		return employees;
	}
	
	public List<ThinEmployee> getUnNullEmployees(){
		return getEmployees()!=null?getEmployees():new ArrayList<ThinEmployee>();
	}
	public void setEmployees(List<ThinEmployee> employees) {
		this.employees = employees;
	}
	public List<DepartmentProxy> getPath() {
		return path;
	}
	
	/**
	 * The empty list is created anew on every call and is not stored, so adding to it leaves path
	 * null.
	 */
	public List<DepartmentProxy> getUnNullPath(){
		return getPath()!=null?getPath():new ArrayList<DepartmentProxy>();
	}
	
	public void setPath(List<DepartmentProxy> path) {
		this.path = path;
	}



	@Override
	public String toString() {
		return "DepartHierachyResponse [subdepartments=" + subdepartments + ", employees=" + employees + ", path="
				+ path + "]";
	}
	
	
	
	
	
}
