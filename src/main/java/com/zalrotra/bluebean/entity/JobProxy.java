/*
 * Carries a person's organization, title and department as nullable strings, with static helpers
 * that turn a proxy into display text without failing on null. The ProfileJob constructor copies
 * the three values, and leaves all fields null when given null.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobProxy implements Serializable{
	public JobProxy(){
	}

	public JobProxy(String organization, String title, String department) {
		this.organization = organization;
		this.title = title;
		this.department = department;
	}
	public JobProxy(ProfileJob job){
		if(job != null){
			organization = job.getOrganization();
			title = job.getTitle();
			department = job.getDepartment();
		}
	}
	//组织名
    String organization;
    //职位名称
    String title;
    //部门名称
    String department;
    
    /**
     * Returns the organization, or an empty string when the proxy or its organization is null;
     * giveJob below does the same for the title.
     */
    public static String giveOrg(JobProxy proxy){
    	String result = "";
    	if(proxy != null){
    		if(proxy.getOrganization() != null){
    			result = proxy.getOrganization();
    		}
    	}
    	return result;
    }
    
    public static String giveJob(JobProxy proxy){
    	String result = "";
    	if(proxy != null){
    		if(proxy.getTitle() != null){
    			result  = proxy.getTitle();
    		}
    	}
    	return result;
    }

	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	
	/**
	 * Returns only the first non-empty value in the order title, organization, department, because
	 * the loop breaks after appending one; e.g. title "" and organization "Sales" give "Sales".
	 * All null or empty gives "", and a null proxy gives null.
	 */
	public static String makeJobString (JobProxy jp){
		if(jp != null){
			StringBuffer sb = new StringBuffer();
			List<String> list = new ArrayList<String>();
			if(jp.getTitle() != null){
				list.add(jp.getTitle());
			}
			if(jp.getOrganization() != null){
				list.add(jp.getOrganization());
			}
			if(jp.getDepartment() != null){
				list.add(jp.getDepartment());
			}
			for(String str:list){
				if(!( str == null || str.isEmpty() ) ){
					if(sb.toString() == null || sb.toString().isEmpty()){
						sb.append(str);
					}else{
						sb.append("/");
						sb.append(str);
					}
					break;
				}
			}
			return sb.toString();
		}else{
			return null;
		}
	}
}
