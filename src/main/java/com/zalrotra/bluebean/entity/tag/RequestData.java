package com.zalrotra.bluebean.entity.tag;

import com.zalrotra.bluebean.entity.richcard.RichTag;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps the tag list sent to sync a rich card's tags of one type.
 */
public class RequestData implements Serializable {
    private List<RichTag> tags;

    public RequestData() {
    }

    public List<RichTag> getTags() {
        return tags;
    }

    public void setTags(List<RichTag> tags) {
        this.tags = tags;
    }
}
