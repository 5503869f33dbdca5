/*
 * Small serializable employee record with an id, department, name, avatar, title and uid, exposed
 * both as public fields and through getters and setters. Equality and hashing depend on id and uid
 * alone, so records that differ only in the other four fields count as the same employee in sets
 * and map keys.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

public class ThinEmployee implements Serializable {

    /**
     * The fields are public, so code may read or write them directly as well as through the
     * accessors.
     */
    public String id;
    public String departmentId;
    public String name;
    public String avator;
    public String title;
    public String uid;

    public ThinEmployee(String id, String departmentId, String name, String avator, String title, String uid) {
        this.id = id;
        this.departmentId = departmentId;
        this.name = name;
        this.avator = avator;
        this.title = title;
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "ThinEmployee{" +
                "id='" + id + '\'' +
                ", departmentId='" + departmentId + '\'' +
                ", name='" + name + '\'' +
                ", avator='" + avator + '\'' +
                ", title='" + title + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    public ThinEmployee() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Two employees are equal when both id and uid match, with null matching null; departmentId,
     * name, avator and title are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a plain
        // ThinEmployee.
        if (o == null || getClass() != o.getClass()) return false;

        ThinEmployee that = (ThinEmployee) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // The double negation yields true exactly when the two uids are equal or both null.
        return !(uid != null ? !uid.equals(that.uid) : that.uid != null);

    }

    /**
     * Uses the same two fields as equals, so equal objects get equal hashes: result is 31 times
     * the id's hash plus the uid's hash, with a null field adding 0. For example, when both fields
     * are null the hash is 0.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        return result;
    }
}
