package com.zalrotra.bluebean.entity.tag;

import java.io.Serializable;

/**
 * A contact tag (group) of the user and how many contacts carry it.
 */
public class TagProxy implements Serializable {
    private String name;
    private int count;

    public TagProxy() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
