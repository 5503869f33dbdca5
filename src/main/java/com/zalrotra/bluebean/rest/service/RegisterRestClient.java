package com.zalrotra.bluebean.rest.service;

import com.zalrotra.bluebean.entity.ChangePwdPostData;
import com.zalrotra.bluebean.entity.CheckNumSender;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Registration and password-recovery steps. The Void calls only report success; a refusal comes
 * back as the server's error code.
 */
public interface RegisterRestClient {

    /**
     * 0: SMS code, 1: voice code, 2: SMS code with a voice entry.
     */
    @GET("/users/MBGetValidateType")
    int getValidateType();

    /**
     * Checks the captcha and that the number is not registered yet.
     */
    @POST("/users/MBVerifyRegistry")
    Void verifyRegistry(@Body CheckNumSender sender);

    /**
     * Checks the captcha and that the number belongs to a user.
     */
    @POST("/users/MBVerifyUser")
    Void verifyUser(@Body CheckNumSender sender);

    @POST("/users/codeGeneration")
    Void getValidateCodeNormal(@Body CheckNumSender sender);

    @POST("/users/codeGeneration?voice=1")
    Void getValidateCodeByVoice(@Body CheckNumSender sender);

    /**
     * Sends the password-recovery code, by SMS (0) or voice (1).
     */
    @POST("/users/MBSendCode/{voice}")
    Void getCheckCodeForPwd(@Body CheckNumSender sender, @Path("voice") int voice);

    /**
     * Sets the new password and logs in: the body is the login result, the token is in the
     * "token" header. Device headers are named as HttpManager names them.
     */
    @POST("/users/MBChangePasswordByCode")
    Response changePwd(@Body ChangePwdPostData data, @Header("borad") String board,
                       @Header("bootloader") String bootloader, @Header("brand") String brand,
                       @Header("device") String device, @Header("hardware") String hardware,
                       @Header("model") String model, @Header("product") String product,
                       @Header("imsi") String imsi, @Header("deviceid") String deviceId,
                       @Header("osversion") String osVersion);
}
