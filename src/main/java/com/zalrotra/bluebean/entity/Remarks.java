/*
 * Wraps one remarks String as a request body, set only through setRemarks.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Body of the update-remarks request.
 */
public class Remarks implements Serializable {
    private String remarks;

    public Remarks() {
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
