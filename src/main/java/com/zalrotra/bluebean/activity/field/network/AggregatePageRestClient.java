/*
 * Retrofit interface for the aggregate page: paged device contacts and public business cards
 * chosen by offset and size, plus one unpaged meeting list.
 */
package com.zalrotra.bluebean.activity.field.network;

import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.PolymerizeMeeting;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Rest Client For Aggregat Page
 */
public interface AggregatePageRestClient {

	/**
	 * Offset and size go into the URL path, not the query string.
	 */
	@GET("/devicecontacts/MBGetDeviceContacts/{offset}/{size}")
	List<DeviceContactProxy> getDeviceContacts(@Path("offset") int offset,
			@Path("size") int size);

	@GET("/bizcards/MBGetPublicBizCards/{offset}/{size}")
	List<NContactProxy> getPublicBizCards(@Path("offset") int offset,
			@Path("size") int size);

	@GET("/common/MBGetPolymerizeMeetings")
	List<PolymerizeMeeting> getPolymerizeMeetings();
}
