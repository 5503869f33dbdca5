package com.zalrotra.bluebean.rest.service;

/**
 * Hands out the Retrofit clients that registration and bizcard sync need.
 */
public interface RestClientFactory {

    RegisterRestClient registerRestClient();

    UserRestClient userRestClient();

    BizcardSyncClient bizcardSyncClient();

    ImageUploadClient imageUploadClient();
}
