/*
 * Retrofit call that posts an audit to the activityaudits path for bid.
 */
package com.zalrotra.bluebean.activity;

import retrofit.http.POST;
import retrofit.http.Path;

public interface ActivityNoticeClient {
    @POST("/activityaudits/{bid}")
    Void postActivityAudits(@Path("bid") String bid);

}
