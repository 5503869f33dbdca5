/*
 * Carries a list of ContactSlim entries together with a timestamp and a check total. It can be
 * built empty and filled through setters, or filled in one step by the three-argument constructor.
 */
package com.zalrotra.bluebean.entity;

import java.util.List;

public class ResultUserConnectedContacts  {
    long timeStamp;
    /**
     * checkTotal is stored as given; nothing here compares it with the payload's size.
     */
    int checkTotal;
    List<ContactSlim> payload;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getCheckTotal() {
        return checkTotal;
    }

    public void setCheckTotal(int checkTotal) {
        this.checkTotal = checkTotal;
    }

    public List<ContactSlim> getPayload() {
        return payload;
    }

    /**
     * The list is assigned, not copied, so later changes the caller makes to that list show
     * through here.
     */
    public void setPayload(List<ContactSlim> payload) {
        this.payload = payload;
    }

    public ResultUserConnectedContacts(long timeStamp, int checkTotal, List<ContactSlim> payload) {
        this.timeStamp = timeStamp;
        this.checkTotal = checkTotal;
        this.payload = payload;
    }

    public ResultUserConnectedContacts() {

    }

    @Override
    public String toString() {
        // The payload part of the output comes from the list's own toString, and so from each
        // ContactSlim's toString.
        return "ResultUserConnectedContacts [timeStamp=" + timeStamp + ", checkTotal=" + checkTotal + ", payload="
                + payload + "]";
    }


}
