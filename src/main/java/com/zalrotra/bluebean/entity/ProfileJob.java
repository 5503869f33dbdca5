/*
 * Holds a job's title, department and organization, which are set directly, copied from a
 * JobProxy, or read from an Android contacts cursor row.
 */
package com.zalrotra.bluebean.entity;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.Serializable;

public class ProfileJob implements Serializable {
    String				title;
    String				department;
    String				organization;

    public ProfileJob() {
        super();
    }
    /**
     * A null JobProxy leaves all three fields null instead of throwing.
     */
    public ProfileJob(JobProxy jobProxy) {
        super();
        if (jobProxy !=null) {
            this.department = jobProxy.getDepartment();
            this.title = jobProxy.getTitle();
            this.organization = jobProxy.getOrganization();
        }
    }
    public ProfileJob(String title, String department, String organization) {
        super();
        this.title = title;
        this.department = department;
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
    public String getOrganization() {
        return organization;
    }
    public void setOrganization(String organization) {
        this.organization = organization;
    }
    @Override
    public String toString() {
        return "ProfileJob [title=" + title + ", department=" + department + ", organization=" + organization + "]";
    }

    /**
     * The cursor must already be positioned on an Organization data row. Department comes from
     * DATA5, the column the contacts provider uses for an organization's department. Organization
     * comes from COMPANY and title from TITLE. Columns with no value leave their fields null.
     */
    public static ProfileJob getProfileJobFromDB(Cursor cursor) {
        ProfileJob profileJob = new ProfileJob();
        profileJob.setDepartment(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA5)));
        profileJob.setOrganization(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
        profileJob.setTitle(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
        return profileJob;
    }

}
