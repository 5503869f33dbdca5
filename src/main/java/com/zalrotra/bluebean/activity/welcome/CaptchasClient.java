/*
 * Declares the Retrofit call used to fetch a captcha's id and image URL.
 */
package com.zalrotra.bluebean.activity.welcome;

import com.zalrotra.bluebean.entity.CaptchasResponseData;

import retrofit.http.GET;

/*
 *获取captcha
 */

public interface CaptchasClient {

    @GET("/captcha")
    public CaptchasResponseData getCaptcha();
}
