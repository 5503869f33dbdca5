/*
 * Pairs a list of LocalContactProxy entries with a TriIds value, so that both can be passed or
 * returned as one object.
 */
package com.zalrotra.bluebean.entity;

import com.zalrotra.bluebean.entity.im.TriIds;

import java.util.List;

public class TriIdsAndContactProxys {

    List<LocalContactProxy> contactProxys;
    TriIds triIds;

    public TriIdsAndContactProxys() {

    }

    /**
     * Both arguments are stored as given; neither is checked for null, and the list is not copied.
     */
    public TriIdsAndContactProxys(List<LocalContactProxy> contactProxys, TriIds triIds) {
        this.contactProxys = contactProxys;
        this.triIds = triIds;
    }

    @Override
    public String toString() {
        // Output depends on the toString of the list, each LocalContactProxy and TriIds.
        return "TriIdsAndContactProxys{" +
                "contactProxys=" + contactProxys +
                ", triIds=" + triIds +
                '}';
    }

    public List<LocalContactProxy> getContactProxys() {
        return contactProxys;
    }

    public void setContactProxys(List<LocalContactProxy> contactProxys) {
        this.contactProxys = contactProxys;
    }

    public TriIds getTriIds() {
        return triIds;
    }

    public void setTriIds(TriIds triIds) {
        this.triIds = triIds;
    }

}
