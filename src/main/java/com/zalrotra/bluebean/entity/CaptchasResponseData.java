package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * Answer of GET /captcha: the captcha id to send back with the typed code, and the image URL.
 */
public class CaptchasResponseData implements Serializable {
    private String id;
    private String url;

    public CaptchasResponseData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
