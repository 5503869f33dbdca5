package com.zalrotra.bluebean.rest.service;

import com.zalrotra.bluebean.entity.DeviceContactProxy;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.io.Serializable;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The url is a path below the endpoint as ContactLauncher passes it, e.g.
 * "contacts/MBGetContact/{cid}", and is sent unencoded.
 */
public interface CustomContactRestClient {

    @GET("/{url}")
    NContactProxy getContact(@Path(value = "url", encode = false) String url);

    @POST("/{url}")
    NContactProxy getContactByPost(@Path(value = "url", encode = false) String url, @Body Serializable body);

    @GET("/{url}")
    DeviceContactProxy getDevContact(@Path(value = "url", encode = false) String url);
}
