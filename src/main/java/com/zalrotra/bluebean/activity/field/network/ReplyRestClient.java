/*
 * Retrofit interface for replies on a WhatsUp: paged fetches around a cutoff time, top and count
 * queries, adding and deleting replies, unread reply handling, and the praise sync call.
 */
package com.zalrotra.bluebean.activity.field.network;

import com.zalrotra.bluebean.entity.ReplyPostData;
import com.zalrotra.bluebean.entity.ReplyProxy;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ReplyRestClient {
	/**
	 * Backward and Forward take the same path values: WhatsUp id, reply type, cutoff time and page
	 * size.
	 */
	@GET("/reply/MBGetReplysByTypeBackward/{whatsupId}/{type}/{cutOffTime}/{size}")
	ReplyProxy.AList getReplysByTypeBackward(@Path("whatsupId") String id,
			@Path("type") String type, @Path("cutOffTime") long cutOffTime, @Path("size") int size);

	@GET("/reply/MBGetReplysByTypeForward/{whatsupId}/{type}/{cutOffTime}/{size}")
	ReplyProxy.AList getReplysByTypeForward(@Path("whatsupId") String id,
			@Path("type") String type, @Path("cutOffTime") long cutOffTime, @Path("size") int size);

	@GET("/reply/MBGetReplys/{whatsupId}/{type}/{top}")
	ReplyProxy.AList getReplys(@Path("whatsupId") String id,
			@Path("type") String type,
			@Path("top") int top);

	@GET("/reply/MBGetReplysCount/{whatsupId}/{type}")
	int getReplysCount(@Path("whatsupId") String id,
			@Path("type") String type);

	@POST("/reply/MBAddReply")
	ReplyProxy replyAdd(@Body ReplyPostData data);
	
	@GET("/reply/MBGetUserUnReadReplysCount")
	int getUserUnReadReplys();
	
	/**
	 * Void result: only success or an exception matters.
	 */
	@DELETE("/reply/MBDeleteReply/{id}")
	Void undoReply(@Path("id") String id);
	

	@GET("/reply/MBGetUserUnReadReplys/{size}")
	ReplyProxy.AList getUserUnReadReplys(@Path("size") int size);
	
	/**
	 * Also a Void GET; only success or an exception matters.
	 */
	@GET("/reply/MBRemoveUnReadReplys")
	Void removeUserUnreadReplys();
	
	/**
	 * PraiseManager reads a non-null result as praised and null as not praised after this call.
	 */
	@GET("/reply/MBSyncPraise/{whatsupId}")
	ReplyProxy addPraise(@Path("whatsupId") String id);
}
