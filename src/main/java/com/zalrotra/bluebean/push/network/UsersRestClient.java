/*
 * Retrofit interface reading the count of unread notifications of one type.
 */
package com.zalrotra.bluebean.push.network;

import retrofit.http.GET;
import retrofit.http.Path;

public interface UsersRestClient {

    @GET("/users/MBGetNumUnreadNotificationsByType/{type}")
    int getNumUnreadNotificationsByType(@Path("type") int type);
}
