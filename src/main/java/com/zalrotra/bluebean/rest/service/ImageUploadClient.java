package com.zalrotra.bluebean.rest.service;

import com.zalrotra.bluebean.entity.BizCardProxy;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public interface ImageUploadClient {

    /**
     * Sets the photo of card bid from the part "picture"; the updated card comes back.
     */
    @Multipart
    @POST("/bizcards/MBUploadBizCardPhoto/{bid}")
    BizCardProxy uploadBizCardPhoto(@Part("picture") TypedOutput photo, @Path("bid") String bid);
}
