/*
 * Groups the parts of a login reply: an expiry time as a long, a UserProxy and a list of
 * OrganizationProxy entries. It stores and returns them with no checks, and the list is kept as
 * the reference passed in. After the no-arg constructor the time is 0 and the other two fields are
 * null.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class NewLoginResult {
    long expiredTime;
    UserProxy user;
    List<OrganizationProxy> organizations;

    public NewLoginResult(long expiredTime, UserProxy user, List<OrganizationProxy> organizations) {
        this.expiredTime = expiredTime;
        this.user = user;
        this.organizations = organizations;
    }

    public NewLoginResult() {
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public UserProxy getUser() {
        return user;
    }

    public void setUser(UserProxy user) {
        this.user = user;
    }

    public List<OrganizationProxy> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<OrganizationProxy> organizations) {
        this.organizations = organizations;
    }
}
