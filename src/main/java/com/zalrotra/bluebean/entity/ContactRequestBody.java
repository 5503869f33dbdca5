package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Body that carries a list of contact ids. The list is kept as passed.
 */
public class ContactRequestBody implements Serializable {
    private List<String> cIds;

    public ContactRequestBody() {
    }

    public ContactRequestBody(List<String> cIds) {
        this.cIds = cIds;
    }

    public List<String> getcIds() {
        return cIds;
    }

    public void setcIds(List<String> cIds) {
        this.cIds = cIds;
    }
}
