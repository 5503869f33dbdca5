package com.zalrotra.bluebean.entity.tag;

import java.io.Serializable;
import java.util.List;

/**
 * Sets the tags of one contact: the contact id and the full list of tag names it should carry.
 */
public class AddTagsArgument implements Serializable {
    private String cId;
    private List<String> tagNames;

    public AddTagsArgument() {
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }
}
