package com.zalrotra.bluebean.activity.field.network;

import com.zalrotra.bluebean.entity.WhatsUpProxy;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Synchronous calls for WhatsUp lists. Paged calls take a timestamp cursor and a page size as path
 * segments. getWhatsUp and getWhatsUpsBackward hit the same endpoint, and the ByCId calls also
 * fill a {bId} segment.
 */
public interface WhatsUpRestClient {
	/**
	 * @param timeStamp 时间戳
	 * @param size 个数
	 * @return 拉取WhatsUp
	 */
	@GET("/whatsups/MBGetWhatsUpsBackward/{timestamp}/{size}")
	WhatsUpProxy.AList getWhatsUp(@Path("timestamp") long timeStamp, @Path("size") int size);
	
	/**
	 * @param cId 公司Id
	 * @param timestamp 时间戳
	 * @param size 个数
	 * @return 拉取公司WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsBackwardByCId/{bId}/{timestamp}/{size}")
	WhatsUpProxy.AList getMBGetWhatsUpsBackwardByCId(@Path("bId") String cId,@Path("timestamp") long timestamp, @Path("size") int size);

	/**
	 * @param companyId 公司Id
	 * @param timestamp 时间戳
	 * @param size 个数
	 * @return 拉取Company WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsForwardByCId/{bId}/{timestamp}/{size}")
	WhatsUpProxy.AList getMBGetWhatsUpsForwardByCId(@Path("bId") String companyId,@Path("timestamp") long timestamp,@Path("size") int size);
	
	/**
	 * @param id 目标Id
	 * @return 拉取目标WhatsUp
	 */
	@GET("/whatsups/MBGetById/{id}")
	WhatsUpProxy getWhatsUpById(@Path("id") String id);
	
	/**
	 * @return 同步拉取登陆用户未读WhatsUp数量
	 */
	@GET("/whatsups/MBGetWhatsUpUnReadCount")
	int getWhatsUpUnReadCount();	

	/**
	 * @param timeStamp time stamp
	 * @param size 长度
	 * @return 同步拉取数组，按照timestamp向过去深入
	 */
	@GET("/whatsups/MBGetMYWhatsUpsBackward/{timestamp}/{size}")
	WhatsUpProxy.AList getMyWhatsUp(@Path("timestamp") long timeStamp, @Path("size") int size);

	/**
	 * @param timeStamp 时间戳 
	 * @param size 个数
	 * @return 拉取WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsForward/{timestamp}/{size}")
	WhatsUpProxy.AList getWhatsUpsForward(@Path("timestamp") long timeStamp, @Path("size") int size);
	
	/**
	 * @param timeStamp 时间戳 
	 * @param size 个数
	 * @return 拉取WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsBackward/{timestamp}/{size}")
	WhatsUpProxy.AList getWhatsUpsBackward(@Path("timestamp") long timeStamp, @Path("size") int size);
	/**
	 * @param companyId 公司Id
	 * @param timestamp 时间戳
	 * @param size 个数
	 * @return 拉取公司WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsBackwardByBId/{bId}/{timestamp}/{size}")
	WhatsUpProxy.AList getWhatsUpsBackwardByBId(@Path("bId") String companyId,@Path("timestamp") long timestamp,@Path("size") int size);

	/**
	 * @param companyId 公司Id
	 * @param timestamp 时间戳
	 * @param size 个数
	 * @return 拉取Company WhatsUp列表数组
	 */
	@GET("/whatsups/MBGetWhatsUpsForwardByBId/{bId}/{timestamp}/{size}")
	WhatsUpProxy.AList getWhatsUpsForwardByBId(@Path("bId") String companyId,@Path("timestamp") long timestamp,@Path("size") int size);
	
	
	/**
	 * Same endpoint and arguments as ReplyRestClient.getReplysCount, so either client can fetch
	 * the count.
	 */
	@GET("/reply/MBGetReplysCount/{whatsupId}/{type}")
	int getReplysCount(@Path("whatsupId") String id,
			@Path("type") String type); 
	
	
	/**
	 * Same endpoint as ReplyRestClient.getUserUnReadReplys() and returns only the unread count.
	 */
	@GET("/reply/MBGetUserUnReadReplysCount")
	int getUserUnReadReplys();	
}
