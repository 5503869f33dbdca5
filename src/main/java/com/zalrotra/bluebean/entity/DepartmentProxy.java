/*
 * Holds a department's id and name as one node of an organization tree, both set through setters
 * after the no-argument constructor.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * A department node of an organization tree.
 */
public class DepartmentProxy implements Serializable {
    private String id;
    private String name;

    public DepartmentProxy() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
