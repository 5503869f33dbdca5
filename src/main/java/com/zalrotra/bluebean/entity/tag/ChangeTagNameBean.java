/*
 * Request body for renaming a tag: the current name and the replacement, stored as passed by the
 * two-argument constructor or the setters, with no check that they differ or are non-empty.
 */
package com.zalrotra.bluebean.entity.tag;

import java.io.Serializable;

/**
 * Body of the rename-tag request.
 */
public class ChangeTagNameBean implements Serializable {
    private String oldName;
    private String newName;

    public ChangeTagNameBean() {
    }

    public ChangeTagNameBean(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
