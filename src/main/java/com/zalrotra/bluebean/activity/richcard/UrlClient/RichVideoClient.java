/*
 * Declares Retrofit calls that upload a video stream as a multipart part with its file id as a
 * query parameter, and that delete a video by file id and return a RichCardProxy.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.im.VideoProxy;
import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import retrofit.http.DELETE;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface RichVideoClient {

    @Multipart
    @POST("/videos")
    VideoProxy updateVideo(@Part("video")TypedOutput stream ,@Query("fileId") String fileId);

    @DELETE("/richcard/deleteVideo")
    RichCardProxy deleteVideo(@Query("fileId") String vid);
}
