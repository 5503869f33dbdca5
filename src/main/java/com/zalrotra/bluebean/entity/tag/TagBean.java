package com.zalrotra.bluebean.entity.tag;

import java.io.Serializable;

/**
 * Names one tag; the body of the delete-tag request.
 */
public class TagBean implements Serializable {
    private String name;

    public TagBean() {
    }

    public TagBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
