package com.zalrotra.bluebean.activity.Contact.client;

import com.zalrotra.bluebean.entity.ResultUserConnectedContacts;
import com.zalrotra.bluebean.entity.tag.AddTagsArgument;
import com.zalrotra.bluebean.entity.tag.TagProxy;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ContactClient {

    @GET("/tags/MBGetUserTags")
    List<TagProxy> getMyTags();

    /**
     * Replaces the contact's tags with the given names.
     */
    @POST("/tags/MBUpdateContactTag")
    Void updateContactTag(@Body AddTagsArgument argument);

    /**
     * The user's bid in the circle, or null.
     */
    @GET("/circles/MBGetMyBIdInCircle/{circleId}")
    String getMyBidInCricle(@Path("circleId") String circleId);

    /**
     * The user's connected contacts changed after lasttime, at most size of them.
     */
    @GET("/contacts/MBGetUserCnxContactsIncr/{lasttime}/{size}")
    ResultUserConnectedContacts getUserCnxContactsIncr(@Path("lasttime") String lasttime, @Path("size") String size);
}
