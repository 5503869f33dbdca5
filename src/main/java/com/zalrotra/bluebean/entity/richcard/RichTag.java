package com.zalrotra.bluebean.entity.richcard;

import java.io.Serializable;

/**
 * A tag of a rich card; CareerTag and PersonalTag only relabel it.
 */
public class RichTag implements Serializable {
    private String name;

    public RichTag() {
    }

    public RichTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "RichTag{" +
                "name='" + name + '\'' +
                '}';
    }
}
