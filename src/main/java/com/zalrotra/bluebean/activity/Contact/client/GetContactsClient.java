package com.zalrotra.bluebean.activity.Contact.client;

import com.zalrotra.bluebean.entity.ContactRequestBody;
import com.zalrotra.bluebean.entity.clash.NContactProxy;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface GetContactsClient {

    /**
     * The full contacts for the ids in the body.
     */
    @POST("/contacts/MBGetContacts")
    List<NContactProxy> getContacts(@Body ContactRequestBody body);
}
