/*
 * Retrofit interface for the registration call: a multipart POST whose form parts come from the
 * map, with phone number and verification code as query parameters and each device build and
 * telephony detail sent as its own header. It returns the raw Response, so the call runs
 * synchronously and the caller reads status, body and headers itself.
 */
package com.zalrotra.bluebean.rest.service;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

public interface UserRestClient {

    /**
     * Parts "jsonData" (the UserProxy) and "password". The body is the login result, the token is
     * in the "token" header.
     */
    @Multipart
    @POST("/users/MBRegister")
    Response register(@PartMap Map<String, TypedOutput> parts, @Query("phone") String phone,
                      @Query("code") String code, @Header("borad") String board,
                      @Header("bootloader") String bootloader, @Header("brand") String brand,
                      @Header("device") String device, @Header("hardware") String hardware,
                      @Header("model") String model, @Header("product") String product,
                      @Header("imsi") String imsi, @Header("deviceid") String deviceId,
                      @Header("osversion") String osVersion);
}
