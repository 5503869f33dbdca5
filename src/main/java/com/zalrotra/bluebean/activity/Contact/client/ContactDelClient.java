package com.zalrotra.bluebean.activity.Contact.client;

import com.zalrotra.bluebean.entity.ContactRequestBody;

import retrofit.http.Body;
import retrofit.http.POST;

public interface ContactDelClient {

    /**
     * Deletes every contact whose id is in the body.
     */
    @POST("/contacts/MBDeleteContacts")
    Void delAllContactByCid(@Body ContactRequestBody body);
}
