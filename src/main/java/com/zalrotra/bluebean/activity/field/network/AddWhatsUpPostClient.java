/*
 * Retrofit interface that posts a message as a new WhatsUp under the given bId and returns the
 * created item.
 */
package com.zalrotra.bluebean.activity.field.network;

import com.zalrotra.bluebean.entity.WhatsUpProxy;
import com.zalrotra.bluebean.entity.im.Message;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * AddWhatsUp Post
 */
public interface AddWhatsUpPostClient {
	@POST("/whatsups/MBAddWhatsUpPost/{bId}")
	WhatsUpProxy addWhatsup(@Path("bId") String bId,@Body Message message);
}
