package com.zalrotra.bluebean.activity.Contact.client;

import com.zalrotra.bluebean.entity.ChangeCardBean;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ReqToConnectClient {

    /**
     * Same request as ChangeCardByShareActivity's: the user uid is asked to connect with the card
     * in the body.
     */
    @POST("/contacts/MBReqToConnectByUId/{uid}")
    Void reqToConnectByUid(@Path("uid") String uid, @Body ChangeCardBean bidbean);
}
