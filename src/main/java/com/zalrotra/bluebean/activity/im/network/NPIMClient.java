/*
 * Blocking Retrofit call that posts a TriIds body and returns the newly added context.
 */
package com.zalrotra.bluebean.activity.im.network;

import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.TriIds;

import retrofit.http.Body;
import retrofit.http.POST;

public interface NPIMClient {
    @POST("/imcontexts/MBAddNPIMContext")
    IMContextProxy addNewNPIM(@Body TriIds triIds);
}
