/*
 * Request body carrying only the new conversation name; the no-argument constructor leaves name
 * null until setName, and the other stores it as given.
 */
package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;

/**
 * Body of the rename-conversation request: the new name.
 */
public class UpdataNamePostDataBody implements Serializable {
    private String name;

    public UpdataNamePostDataBody() {
    }

    public UpdataNamePostDataBody(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
