/*
 * Declares one Retrofit call that posts a RequestData body to a sync path chosen by its type
 * segment and reads back a list of RichTag.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.richcard.RichTag;
import com.zalrotra.bluebean.entity.tag.RequestData;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RichTagClient {

    @POST("/richcard/syncTags/{type}")
    List<RichTag> syncTagsByType(@Path("type") String type,
                                 @Body RequestData richTags);

}
