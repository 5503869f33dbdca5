/*
 * Declares Retrofit calls that fetch the current user's rich card, add or update a card by posting
 * a whole RichCardProxy, and look one up either by card id or by user id placed in the URL path.
 */
package com.zalrotra.bluebean.activity.richcard.UrlClient;

import com.zalrotra.bluebean.entity.richcard.RichCardProxy;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 明片的rest接口
 * 
 */
public interface RichCardClient {

	@GET("/richcard/getMYRichCard")
	public RichCardProxy getMyRichCard();

	@POST("/richcard/addRichCard")
	public RichCardProxy addRichCard(@Body RichCardProxy proxy);

	@POST("/richcard/update")
	public RichCardProxy updateRichCard(@Body RichCardProxy proxy);

	/**
	 * 根据card的richcardid 来查询
	 * 
	 * @param richCardId
	 */
	@GET("/richcard/get/{id}")
	public RichCardProxy getRichCardById(@Path("id") String richCardId);

	/**
	 * 根据UserId的ID来查询
	 * 
	 * @param userId
	 */
	@GET("/richcard/getByUId/{uid}")
	public RichCardProxy getRichCardByUserid(@Path("uid") String userId);
}
