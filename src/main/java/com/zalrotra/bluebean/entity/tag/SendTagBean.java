package com.zalrotra.bluebean.entity.tag;

import java.io.Serializable;
import java.util.List;

/**
 * A tag name with the contact ids it holds; used to create a tag and to change its members. The
 * list is kept as passed.
 */
public class SendTagBean implements Serializable {
    private String name;
    private List<String> cIds;

    public SendTagBean() {
    }

    public SendTagBean(String name, List<String> cIds) {
        this.name = name;
        this.cIds = cIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getcIds() {
        return cIds;
    }

    public void setcIds(List<String> cIds) {
        this.cIds = cIds;
    }
}
