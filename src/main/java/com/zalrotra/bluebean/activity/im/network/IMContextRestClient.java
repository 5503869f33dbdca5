/*
 * Retrofit interface of blocking calls for conversation contexts. It covers the unread count,
 * fetching one context, leaving or deleting a channel, renaming through PATCH with a body, and
 * paging contexts forward from a timestamp. Each method blocks the calling thread until the
 * response arrives.
 */
package com.zalrotra.bluebean.activity.im.network;

import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.UpdataNamePostDataBody;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.Path;

public interface IMContextRestClient {

    @GET("/imcontexts/MBGetUserUnReadMessageCount")
    int getIMUnReadMessageCount();

    @GET("/imcontexts/MBGetIMContextProxy/{channelid}")
    IMContextProxy getIMContextProxy(@Path("channelid") String channelid);

    @GET("/imcontexts/MBExitIMContext/{channelId}")
    Void mBExitImContext(@Path("channelId") String channelId);

    @GET("/imcontexts/MBDelete/{channelId}")
    Void mBDelete(@Path("channelId") String channelId);

    @PATCH("/imcontexts/MBUpdateName/{channelId}")
    IMContextProxy mBUpdateName(@Path("channelId") String channelId,
                                @Body UpdataNamePostDataBody body);

    /**
     * Both arguments fill path segments. For example, last=1700 and size=20 request
     * /imcontexts/MBGetActivatedContextsForward/1700/20.
     */
    @GET("/imcontexts/MBGetActivatedContextsForward/{lastupdatetime}/{size}")
    List<IMContextProxy> getMessagesForward(@Path("lastupdatetime") long last, @Path("size") int size);

}
