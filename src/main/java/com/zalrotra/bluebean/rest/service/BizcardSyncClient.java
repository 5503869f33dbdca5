package com.zalrotra.bluebean.rest.service;

import com.zalrotra.bluebean.rest.pojo.BizCardDelta;

import retrofit.http.Body;
import retrofit.http.POST;

public interface BizcardSyncClient {

    /**
     * Sends the local changes and gets back the server's changes since delta.lastUpdateTime,
     * with the new lastUpdateTime.
     */
    @POST("/bizcards/MBDeltaSyn")
    BizCardDelta deltaSyn(@Body BizCardDelta delta);
}
