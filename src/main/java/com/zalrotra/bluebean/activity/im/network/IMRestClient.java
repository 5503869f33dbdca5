/*
 * Retrofit interface for a channel's messages. It pages backward or forward from a timestamp and
 * posts new messages as multipart requests. Each call blocks until the server responds.
 */
package com.zalrotra.bluebean.activity.im.network;

import com.zalrotra.bluebean.entity.im.IMMessageProxy;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public interface IMRestClient {
    @GET("/messages/MBGetMessagesBackward/{channelid}/{timestamp}/{size}")
    IMMessageProxy.AList getMessagesBackward(@Path("channelid") String channelid, @Path("timestamp") long timestamp, @Path("size") int size);

    @GET("/messages/MBGetMessagesForward/{channelid}/{timestamp}/{size}")
    IMMessageProxy.AList getMessagesForward(@Path("channelid") String channelid, @Path("timestamp") long timestamp, @Path("size") int size);

    /**
     * Every map entry becomes one named multipart part, so text and file parts can be sent
     * together in a single request.
     */
    @Multipart
    @POST("/messages/MBAddMessage/{channelid}")
    IMMessageProxy postNewMessage(@Path("channelid") String cid, @PartMap() Map<String, TypedOutput> mBodyParams);
}
