package com.zalrotra.bluebean.rest.pojo;

import com.zalrotra.bluebean.entity.BizCardProxy;

import java.io.Serializable;
import java.util.List;

/**
 * Incremental sync of the user's cards, sent and answered in the same shape: cards added, cards
 * changed, ids of cards deleted, and the time the server's state was taken.
 */
public class BizCardDelta implements Serializable {
    public List<BizCardProxy> toAdd;
    public List<BizCardProxy> toMod;
    public List<String> toDel;
    public long lastUpdateTime;

    public BizCardDelta() {
    }
}
