/*
 * Holds a new password and an old password for a request body, filled through the two-argument
 * constructor or the setters.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of the change-password request. The constructor takes the new password first.
 */
public class ChangePWDBody implements Serializable {
    private String newPassword;
    private String oldPassword;

    public ChangePWDBody() {
    }

    /**
     * Both arguments are Strings, so swapping them still compiles but sends the passwords in the
     * wrong fields.
     */
    public ChangePWDBody(String newPassword, String oldPassword) {
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }
}
